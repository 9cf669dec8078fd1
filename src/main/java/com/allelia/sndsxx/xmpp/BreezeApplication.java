/*
 * An abstract application base that, on start, sets up a certificate trust manager, wraps the
 * default SharedPreferences in XimConfiguration, sets PACKAGE_NAME, creates the storage folders,
 * publishes itself in APP_CONTEXT and initializes Smack. Its static helpers read and write account
 * data in the default SharedPreferences under fixed keys such as account_jabberID,
 * account_jabberPW and account_verified, each committing synchronously. getConfig reaches the
 * configuration through the application context, so it needs this app's Application to be a
 * BreezeApplication subclass. The setAccount variants build the stored ID from the configured
 * server unless a host:port string overrides it.
 */
package com.allelia.sndsxx.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.xmpp.preferences.XimConfiguration;

import de.duenndns.ssl.MemorizingTrustManager;

import java.io.File;

import org.jivesoftware.smack.SmackAndroid;

public abstract class BreezeApplication extends WFApplication {
	
	public static final String LOG_TAG = BreezeApplication.class.getName();

	public static final String APP_NAME = "Breeze";
	public static final String XMPP_IDENTITY_NAME = "allelia.breeze";
	public static final String XMPP_IDENTITY_TYPE = "phone";
	
	/**
	 * Null until onCreate assigns it.
	 */
	public static BreezeApplication APP_CONTEXT;
	/**
	 * Empty until onCreate assigns it.
	 */
	public static String PACKAGE_NAME = "";

	public MemorizingTrustManager mMTM;
	private XimConfiguration mConfig;
	
	public static final String INTENT_ACTION_XMPPSERVICE = "com.allelia.snds.xmpp.XMPPSERVICE";
	
	public static MediaPlayer mMediaPlayer = null;
	
	public static Object mpLock = new Object();
	
	/**
	 * The no-argument Handler binds to the Looper of whichever thread first loads this class.
	 */
	public static Handler commonHandler = new Handler();


	@Override
	public void onCreate() {
		super.onCreate();

		mMTM = new MemorizingTrustManager(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mConfig = new XimConfiguration(prefs);
		// Assigned before checkFoldersPrerequisite reads Constants, whose database path is built
		// from this field when that class initializes.
		PACKAGE_NAME = "com.allelia.snds";
		System.out.println("登陆时的PACKAGE_NAME =    " + PACKAGE_NAME);

		checkFoldersPrerequisite();

		// Set before SmackAndroid.init, which receives it.
		APP_CONTEXT = this;

		SmackAndroid.init(APP_CONTEXT);

	}

	public static BreezeApplication getApp(Context ctx) {
		// Throws ClassCastException if the app's Application class does not extend
		// BreezeApplication.
		return (BreezeApplication) ctx.getApplicationContext();
	}

	public static XimConfiguration getConfig(Context ctx) {
		return getApp(ctx).mConfig;
	}

	public static void checkFoldersPrerequisite() {
		// mkdir creates one level at a time, so this relies on the array listing each parent
		// before its children.
		for (String folderPath : Constants.FOLDERS_PREREQUISITE) {
			File folder = new File(folderPath);
			if (!folder.exists()) {
				folder.mkdir();
			}
		}
	}
	
	public static boolean isMediaPlayerInstanced() {
		return mMediaPlayer != null;
	}
	
	public static boolean isMediaPlayerPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	
	public static void removePrefs(Context context, String key){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(key);
		edit.commit();
	}
	
	public static boolean isAccountVerified(Context context) {
		boolean isValid = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both conditions must hold: a stored verified flag alone does not count if the ID or
		// password has since been cleared.
		if (isAccountSet(context) && prefs.getBoolean("account_verified", false)){
			isValid = true;
		}
		return isValid;
	}

	public static boolean isAccountSet(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as the empty default, so an absent ID or password counts as not set.
		return prefs != null && !prefs.getString("account_jabberID", "").equals("") && !prefs.getString("account_jabberPW", "").equals("");
	}

	public static void setAccount(Context context, String userid, String password, String name) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("account_jabberID", userid + "@" + getConfig(context).customServer);
		editor.putString("account_userid", userid);
		editor.putString("account_jabberPW", password);
		editor.putString("account_name", name);
		editor.commit();
	}
	
	public static void setAccount(Context context, String userid, String password, String name, String codeCityDS, String xmppServer) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		String customServer = getConfig(context).customServer;
		int port = getConfig(context).port;
		String sPort = String.valueOf(port);
		// A "host:port" value overrides the configured server, e.g. "chat.example.com:5222" gives
		// server "chat.example.com" and port "5222"; without a colon the configured values are
		// kept. A non-numeric port makes parseInt throw, so nothing is committed, and parts after
		// a second colon are dropped.
		if(xmppServer != null && xmppServer.contains(":")){
			String[] serverPort = xmppServer.split(":");
			customServer = serverPort[0];
			sPort = serverPort[1];
			port = Integer.parseInt(sPort);
		}
		editor.putString("account_jabberID", userid + "@" + customServer);
		editor.putString("account_userid", userid);
		editor.putString("account_name", name);
		editor.putString("account_jabberPW", password);
		editor.putString("code_city_ds", codeCityDS);
		editor.putString("account_customserver", customServer);
		editor.putString("account_port", sPort);
		editor.commit();
	}
	
	/**
	 * Uses the same host:port parsing as setAccount but stores only the server and port, leaving
	 * account_jabberID unchanged.
	 */
	public static void setXMPPServer(Context context, String xmppServer){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		String customServer = getConfig(context).customServer;
		int port = getConfig(context).port;
		String sPort = String.valueOf(port);
		if(xmppServer != null && xmppServer.contains(":")){
			String[] serverPort = xmppServer.split(":");
			customServer = serverPort[0];
			sPort = serverPort[1];
			port = Integer.parseInt(sPort);
		}
		editor.putString("account_customserver", customServer);
		editor.putString("account_port", sPort);
		editor.commit();
	}
	
	public static void updateLocalPassword(Context context, String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("account_jabberPW", password);
		editor.commit();
	}
	
	public static void setAccountVerified(Context context, boolean isValid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores true only if the account is already set at the time of the call, so verification
		// cannot be recorded before credentials are saved.
		editor.putBoolean("account_verified", isValid && isAccountSet(context));
		editor.commit();
	}
}
