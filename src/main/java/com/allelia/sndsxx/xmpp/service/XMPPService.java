/*
 * Service that holds one XMPP connection for the account in XimConfiguration. Each connect request
 * from a bound client starts a worker thread. That thread runs doConnect, which drops the previous
 * connection, optionally creates the account, logs in and records a state text. The outcome goes
 * to every registered callback. disconnect and doConnect share the instance lock, so connection
 * attempts run one at a time, and onDestroy waits for a running attempt before disconnecting.
 * Other binder methods read the connection without the lock.
 */
package com.allelia.sndsxx.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.IXMPPRosterCallback;
import com.allelia.sndsxx.xmpp.preferences.XimConfiguration;
import com.allelia.sndsxx.xmpp.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Local service that holds the XMPP connection of the stored account (XimConfiguration) and
 * reports its state to the registered IXMPPRosterCallbacks, from its own worker thread.
 */
public class XMPPService extends Service {
	private static final String TAG = XMPPService.class.getName();

	/**
	 * Copy-on-write lets the notify loops walk a snapshot while clients register or unregister and
	 * while failed callbacks are removed mid-loop.
	 */
	private final List<IXMPPRosterCallback> callbacks = new CopyOnWriteArrayList<IXMPPRosterCallback>();
	private final LocalBinder binder = new LocalBinder();
	private XMPPConnection connection;
	/**
	 * Null until the first attempt. After that it holds "已连接" or the failure text set by
	 * doConnect.
	 */
	private String connectionState;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	private synchronized void disconnect() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			connection = null;
		}
	}

	private synchronized void doConnect(boolean createAccount, Bundle attributes) {
		XimConfiguration config = BreezeApplication.getConfig(this);
		// Any earlier connection is closed first, so the service holds at most one.
		disconnect();
		boolean created = false;
		try {
			ConnectionConfiguration cc = new ConnectionConfiguration(config.customServer, config.port, config.server);
			// With require_ssl, TLS is required and certificates are checked through the
			// application's mMTM trust manager. Without it, encryption is disabled.
			if (config.require_ssl) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { BreezeApplication.getApp(this).mMTM }, null);
				cc.setCustomSSLContext(sc);
				cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			} else {
				cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			}
			cc.setReconnectionAllowed(config.autoReconnect);
			XMPPTCPConnection conn = new XMPPTCPConnection(cc);
			// The field is set before connect, so the disconnect in the catch also closes a
			// connection that failed halfway.
			connection = conn;
			conn.connect();
			if (createAccount) {
				Map<String, String> attrs = new HashMap<String, String>();
				if (attributes != null) {
					// Each attribute is turned into text with String.valueOf, so a null value
					// becomes "null".
					for (String key : attributes.keySet()) {
						attrs.put(key, String.valueOf(attributes.get(key)));
					}
				}
				AccountManager.getInstance(conn).createAccount(config.userName, config.password, attrs);
				// Set before the notify, so a later login failure does not also report
				// accountCreated(false). Creation succeeds and login throws: callbacks get
				// accountCreated(true), then connectionStatusChanged(false).
				created = true;
				notifyAccountCreated(true);
			}
			conn.login(config.userName, config.password, config.resource);
			connectionState = "已连接";
			notifyConnection(true);
		} catch (Exception e) {
			LogUtil.e(TAG, "connection failed", e);
			connectionState = "连接失败：" + e.getMessage();
			disconnect();
			if (createAccount && !created) {
				notifyAccountCreated(false);
			}
			notifyConnection(false);
		}
	}

	private void notifyConnection(boolean connected) {
		for (IXMPPRosterCallback cb : callbacks) {
			try {
				cb.connectionStatusChanged(connected, false);
			} catch (RemoteException e) {
				// A callback whose call throws RemoteException is dropped and gets no further
				// events.
				callbacks.remove(cb);
			}
		}
	}

	private void notifyAccountCreated(boolean suc) {
		for (IXMPPRosterCallback cb : callbacks) {
			try {
				cb.accountCreated(suc);
			} catch (RemoteException e) {
				callbacks.remove(cb);
			}
		}
	}

	public class LocalBinder extends Binder implements Smackable {

		@Override
		public void connect(final boolean createAccount, final Bundle attributes) {
			// Each request runs on a new thread, so the caller returns at once and learns the
			// result only through the callbacks.
			new Thread("XMPPService-connect") {
				@Override
				public void run() {
					doConnect(createAccount, attributes);
				}
			}.start();
		}

		@Override
		public boolean isAuthenticated() {
			// A local copy keeps the null check and the call on the same connection object.
			XMPPConnection c = connection;
			return c != null && c.isAuthenticated();
		}

		@Override
		public String getConnectionStateString() {
			return connectionState;
		}

		@Override
		public void changePassword(String newPassword) throws Exception {
			XMPPConnection c = connection;
			// Fails before any server call when there is no signed-in connection.
			// ChangePasswordDialog turns that exception into FAILED.
			if (c == null || !c.isAuthenticated()) {
				throw new IllegalStateException("not signed in");
			}
			AccountManager.getInstance(c).changePassword(newPassword);
		}

		@Override
		public void registerCallback(IXMPPRosterCallback callback) {
			callbacks.add(callback);
		}

		@Override
		public void unregisterCallback(IXMPPRosterCallback callback) {
			callbacks.remove(callback);
		}
	}
}
