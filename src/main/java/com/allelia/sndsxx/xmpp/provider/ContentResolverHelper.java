/*
 * Lazily created singleton that holds no state and only hands out its one instance.
 */
package com.allelia.sndsxx.xmpp.provider;

public class ContentResolverHelper {

	private static  ContentResolverHelper ins;
	
	private ContentResolverHelper() {
	}

	public static ContentResolverHelper getInstance() {
		if (ins == null)
			ins = new ContentResolverHelper();
		return ins;
	}

}
