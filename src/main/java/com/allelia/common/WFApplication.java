/*
 * Sets up the application process and keeps shared state in static fields, since it is created
 * before any activity. onCreate records the instance in app, builds the client and config objects,
 * starts the feedback Api only when the config allows it, and restores saved credentials into cui.
 * The other static fields hold the language, theme, gesture, volume-key and attachment-path
 * settings behind plain static getters and setters. The shown code keeps these settings only in
 * memory, so they return to their initial values each time the process starts.
 */
package com.allelia.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.atlassian.jconnect.droid.Api;
import com.allelia.common.auth.CommonUserInfo;
import com.allelia.wfclient.WFConfig;
import com.allelia.wfclient.api.WFClient;

public class WFApplication extends Application {
    public static final int THEME_DARK = 1;
    public static final int THEME_LIGHT = 0;

    private static final String LOG_TAG = "WFApplication";

    /**
     * Null until onCreate runs, after which it refers to the single running Application object.
     */
    public static WFApplication app = null;
    public static String PREF_KEY_USERNAME = "PREF_KEY_USERNAME";
    public static String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
    public static String PREF_KEY_IS_ACCOUNT_SETTING_CORRECT = "PREF_KEY_IS_ACCOUNT_SETTING_CORRECT";

    private static int theme = THEME_LIGHT;

    private static String language = "";

    private static boolean mGesturesEnabled = true;
    private static boolean mUseVolumeKeysForListNavigation = false;
    private static String mAttachmentDefaultPath = "";

    /**
     * All three stay null until onCreate, and cui stays null unless the credential check below
     * passes, so callers must be ready for null.
     */
    public static CommonUserInfo cui = null;
    public static WFClient wfClient = null;
    public static WFConfig wfConfig = null;
    public static boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();
        this.app = this;
        // Load default configuration
        wfClient = new WFClient(this);
        // wfConfig has to be built before the enableAcra check that follows, or that call would
        // hit a null reference.
        wfConfig = new WFConfig(this);

        if (DEBUG) {
            Log.v(LOG_TAG, "WFApplication created.");
        }

        if (wfConfig.enableAcra()) {
            Log.d(LOG_TAG, "WFApplication ACRA enabled.");
            Api.init(this);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Both strings default to "" when their keys are missing, so a fresh install never builds
        // a user.
        String currentUserName = settings.getString(PREF_KEY_USERNAME, "");
        String currentPassword = settings.getString(PREF_KEY_PASSWORD, "");
        boolean accountSetted = settings.getBoolean(PREF_KEY_IS_ACCOUNT_SETTING_CORRECT, false);
        // Credentials are restored only when the flag is true and both strings are non-empty; for
        // example, a flag of true with username "u" and password "" leaves cui null.
        if (accountSetted && !"".equals(currentUserName) && !"".equals(currentPassword)) {
            cui = new CommonUserInfo(currentUserName, currentPassword, "", "");
        }
    }

    public static String getWFLanguage() {
        return language;
    }

    public static void setWFLanguage(String newLanguage) {
        language = newLanguage;
    }

    public static int getWFThemeResourceId(final int theme) {
        return -1;
    }

    public static int getWFThemeResourceId() {
        return getWFThemeResourceId(theme);
    }

    public static boolean gesturesEnabled() {
        return mGesturesEnabled;
    }

    public static void setGesturesEnabled(boolean gestures) {
        mGesturesEnabled = gestures;
    }

    public static boolean useVolumeKeysForListNavigationEnabled() {
        return mUseVolumeKeysForListNavigation;
    }

    public static void setUseVolumeKeysForListNavigation(boolean enabled) {
        mUseVolumeKeysForListNavigation = enabled;
    }

    public static String getAttachmentDefaultPath() {
        return mAttachmentDefaultPath;
    }

    public static void setAttachmentDefaultPath(String attachmentDefaultPath) {
        mAttachmentDefaultPath = attachmentDefaultPath;
    }
}
