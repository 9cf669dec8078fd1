/*
 * A sign-in screen binds XMPPService in onResume and unbinds it in onPause, so service callbacks
 * arrive only while the screen is in front. startConnection either calls the service right away or
 * stores the request until onServiceConnected replays it. The roster callback moves each service
 * event to the UI thread, updates the connecting text and calls the hooks that subclasses
 * override.
 */
package com.allelia.sndsxx.xmpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.xmpp.service.Smackable;
import com.allelia.sndsxx.xmpp.service.XMPPService;

/**
 * Base of the sign-in screens: binds XMPPService while shown, starts connections on it and turns
 * its callbacks into the hooks below, on the main thread.
 */
public abstract class MainWindow extends CommonActivity {

	/**
	 * Must be set before onCreate runs, for example in a field initializer, because
	 * requestWindowFeature has to precede the setContentView done in setupContenView.
	 */
	protected boolean isNoTitle = false;
	protected TextView mConnectingText;
	protected Smackable serviceAdapter;

	/**
	 * A deferred connect request. Only the latest one is kept, and it is replayed once on binding.
	 */
	private boolean pendingConnection = false;
	private boolean pendingCreateAccount;
	private Bundle pendingAttributes;

	private final IXMPPRosterCallback.Stub callback = new IXMPPRosterCallback.Stub() {
		@Override
		public void connectionStatusChanged(final boolean connected, boolean later) {
			// The service calls back from its own worker thread, so all view work is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mConnectingText != null) {
						// Reads the state text from the service, or clears the text when onPause
						// has already dropped the adapter.
						mConnectingText.setText(serviceAdapter == null ? null : serviceAdapter.getConnectionStateString());
						mConnectingText.setVisibility(connected ? View.GONE : View.VISIBLE);
					}
					setConnectingStatus(!connected);
					hookExtConnectedStatus(connected);
				}
			});
		}

		@Override
		public void accountCreated(final boolean suc) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hookExtAccountCreated(suc);
				}
			});
		}
	};

	private final ServiceConnection xmppServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because XMPPService returns its LocalBinder, which implements
			// Smackable.
			serviceAdapter = (Smackable) service;
			serviceAdapter.registerCallback(callback);
			if (pendingConnection) {
				pendingConnection = false;
				serviceAdapter.connect(pendingCreateAccount, pendingAttributes);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceAdapter = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isNoTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setupContenView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, XMPPService.class);
		intent.setAction(BreezeApplication.INTENT_ACTION_XMPPSERVICE);
		// Binding again on every resume matches the unbind in onPause. BIND_AUTO_CREATE starts the
		// service if it is not running.
		bindService(intent, xmppServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (serviceAdapter != null) {
			// Unregistering before unbinding stops the service from calling back into a paused
			// screen.
			serviceAdapter.unregisterCallback(callback);
			serviceAdapter = null;
		}
		unbindService(xmppServiceConnection);
	}

	/**
	 * Connects with the stored account, creating it first with the given attributes when asked.
	 * Waits for the service binding when it is not there yet.
	 */
	protected void startConnection(boolean createAccount, Bundle attributes) {
		if (serviceAdapter != null) {
			serviceAdapter.connect(createAccount, attributes);
		} else {
			pendingConnection = true;
			pendingCreateAccount = createAccount;
			pendingAttributes = attributes;
		}
	}

	protected abstract void setupContenView(Bundle savedInstanceState);

	/**
	 * Called with true when the connection is not (or no longer) signed in.
	 */
	protected void setConnectingStatus(boolean show) {
	}

	protected void hookExtConnectedStatus(boolean connected) {
	}

	protected void hookExtAccountCreated(boolean isSuc) {
	}
}
