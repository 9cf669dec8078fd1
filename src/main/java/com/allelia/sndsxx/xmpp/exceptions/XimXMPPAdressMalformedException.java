/*
 * A checked exception that only carries a message, passed straight to Exception.
 */
package com.allelia.sndsxx.xmpp.exceptions;

public class XimXMPPAdressMalformedException extends Exception {

	private static final long serialVersionUID = 1L;

	public XimXMPPAdressMalformedException(String msg) {
		super(msg);
	}
}
