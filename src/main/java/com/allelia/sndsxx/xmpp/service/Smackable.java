package com.allelia.sndsxx.xmpp.service;

import android.os.Bundle;

import com.allelia.sndsxx.xmpp.IXMPPRosterCallback;

/**
 * The XMPP connection as XMPPService hands it to its local clients.
 */
public interface Smackable {

	/**
	 * Connects with the stored account; with createAccount the account is first created with the
	 * given attributes. The outcome comes through the registered callbacks.
	 */
	void connect(boolean createAccount, Bundle attributes);

	/**
	 * True only while a connection exists and is signed in.
	 */
	boolean isAuthenticated();

	/**
	 * The last connection state in words, or null before any attempt.
	 */
	String getConnectionStateString();

	/**
	 * Changes the signed-in account's password on the server; throws when that fails.
	 */
	void changePassword(String newPassword) throws Exception;

	/**
	 * Callbacks are called on the service's worker thread, not the main thread. A callback
	 * registered twice is called twice.
	 */
	void registerCallback(IXMPPRosterCallback callback);

	void unregisterCallback(IXMPPRosterCallback callback);
}
