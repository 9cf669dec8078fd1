/*
 * Contract for a plugin: it is initialised with an XMPP connection, optionally with a Smackable
 * too, and can later be shut down or uninstalled.
 */
package com.allelia.sndsxx.xmpp.plugin;

import com.allelia.sndsxx.xmpp.service.Smackable;

import org.jivesoftware.smack.XMPPConnection;

public interface Plugin {
	
	void initialize(XMPPConnection connection);
	
	void initialize(XMPPConnection connection, Smackable smackable);
	
	void shutdown();
	
	boolean canShutDown();
	
	void uninstall();
	
}
