/*
 * Holds the app's settings as public fields copied from a SharedPreferences store and keeps them
 * current by registering itself as that store's change listener. The constructor registers first
 * and then loads once; after that, a change to any key reloads every field through loadPrefs
 * rather than only the changed one. Port and priority are stored as strings and parsed with
 * defaults, the priority is clamped, and the user name and server are derived from the Jabber ID
 * only when it passes verification. finalize unregisters the listener.
 */
package com.allelia.sndsxx.xmpp.preferences;

import android.content.SharedPreferences;
import android.net.Uri;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.xmpp.Constants;
import com.allelia.sndsxx.xmpp.util.LogUtil;
import com.allelia.sndsxx.xmpp.util.XMPPHelper;

/**
 * A Class to store global configuration
 */
public class XimConfiguration implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private final static String TAG = XimConfiguration.class.getName();

	private final SharedPreferences prefs;

	/*
	 * Notifications
	 */
	public boolean isLEDNotify;
	public String vibraNotify;
	public Uri notifySound;
	public boolean ticker;
	/*
	 * Account
	 */
	public String jabberID;
	public String password;
	public String customServer;
	public boolean require_ssl;
	public String resource;
	public int port;
	public int priority;
	public String userName;
	public String server;
	/*
	 * System Integration
	 */
	public boolean foregroundService;
	public boolean autoConnect;
	public boolean autoReconnect;
	public boolean messageCarbons;
	/*
	 * System
	 */
	public boolean smackdebug;
	public boolean reportCrash;
	/*
	 * Chat
	 */
	public String chatFontSize;
	/*
	 * UI
	 */
	public String statusMode;
	public String statusMessage;
	public String theme;

	public XimConfiguration(SharedPreferences _prefs) {
		prefs = _prefs;
		prefs.registerOnSharedPreferenceChangeListener(this);
		loadPrefs(prefs);
	}

	/**
	 * Make sure we don't leak this listener
	 */
	@Override
	protected void finalize() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Load all preferences. Called whenever any preference is changed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		LogUtil.i(TAG, "onSharedPreferenceChanged(): " + key);
		loadPrefs(prefs);
	}
	
	/**
	 * Takes the text before the first '@' as userName and the next part as server, e.g.
	 * "alice@host" gives "alice" and "host"; a string without '@' splits to one element and res[1]
	 * throws, which is why loadPrefs checks the ID first.
	 */
	private void splitAndSetJabberID(String jid) {
	    String[] res = jid.split("@");
	    userName = res[0];
	    server = res[1];
	}
	
	private int validatePriority(int jabPriority) {
	    // Clamps to the range -127 to 127, e.g. 200 becomes 127 and -300 becomes -127, while
	    // in-range values pass through unchanged.
	    if (jabPriority > 127) {
		jabPriority = 127;
	    } else if (jabPriority < -127) {
		jabPriority = -127;
	    }
	    return jabPriority;
	}

	private void loadPrefs(SharedPreferences prefs) {
		// Notifications
		isLEDNotify = prefs.getBoolean("led", false);
		vibraNotify = prefs.getString("vibration_list", "SYSTEM");
		notifySound = Uri.parse(prefs.getString("ringtone", ""));
		ticker = prefs.getBoolean("ticker", true);
		// Account
		password = prefs.getString("account_jabberPW", "");
		resource = prefs.getString("account_resource", Constants.BREEZE_DEFAULT_RESOURCE_NAME);
		// Port and priority are kept as strings in preferences, so each is parsed with its default
		// also passed as the fallback value.
		port = XMPPHelper.tryToParseInt(prefs.getString("account_port", "9004"), 9004);
		priority = validatePriority(XMPPHelper.tryToParseInt(prefs.getString("account_prio", String.valueOf(Constants.BREEZE_DEFAULT_RESOURCE_PRIORITY)), Constants.BREEZE_DEFAULT_RESOURCE_PRIORITY));
		// System Integration
		foregroundService = false;
		autoConnect = prefs.getBoolean("connstartup", true);
		autoReconnect = prefs.getBoolean("reconnect", false);
		messageCarbons = prefs.getBoolean("carbons", Constants.BREEZE_DEFAULT_MESSAGE_CARBON);
		// System
		smackdebug = prefs.getBoolean("smackdebug", false);
		reportCrash = prefs.getBoolean("reportcrash", false);
		// Core
		jabberID = prefs.getString("account_jabberID", "");
		customServer = prefs.getString("account_customserver", "www.chatserver.example");
		require_ssl = prefs.getBoolean("require_ssl", false);
		// Chat
		statusMode = prefs.getString("status_mode", "available");
		statusMessage = prefs.getString("status_message", "");
		theme = prefs.getString("theme", Constants.THEME_LIGHT);
		chatFontSize = prefs.getString("setSizeChat", "16");
		// userName and server change only when the ID verifies; otherwise they keep values from an
		// earlier load, or stay null.
		if (XMPPHelper.verifyJabberID(jabberID))
			splitAndSetJabberID(jabberID);
	}

	public int getTheme() {
		// Any theme value other than the dark constant, including an unknown string, maps to the
		// light style.
		return theme.equals(Constants.THEME_DARK) ? R.style.XimDarkTheme : R.style.XimLightTheme;
	}

}
