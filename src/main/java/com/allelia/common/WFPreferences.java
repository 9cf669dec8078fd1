/*
 * Shows a network settings screen that controls which server URL the app uses and hands the result
 * back to the activity that opened it. A checkbox decides whether the URL text field can be
 * edited. Turning it off writes a default URL built from the wfclient.properties asset, and
 * turning it on writes the field's text. Edits to the text field are checked with java.net.URL
 * before they are saved as the effective URL and shown in the field summary. Labels are looked up
 * by resource name through reflection, and on back the screen returns the URL and whether it
 * differs from the value read at creation.
 */
package com.allelia.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.allelia.util.WFAndroidUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class WFPreferences extends PreferenceActivity {
    /**
     * These two are keys of the preference widgets, which the preference framework persists
     * itself; the two after them are stored through WFAndroidUtils as strings.
     */
    private static final String MODIFY_WF_SERVER_URL_PREF = "resetWFServerURLPref";
    private static final String EDIT_WF_SERVER_URL_PREF = "editWFServerURLPref";
    private static final String LAST_SETTINGS_URL_STATE_PREF = "lastSettingsUrlStatePref";
    private static final String SHOULD_MODIFY_URL_PREF = "shouldModifyUrlPref";

    /**
     * Key of the effective server URL, which both listeners and the back result depend on.
     */
    private static final String WF_SERVER_URL = "WFServerURL";
    private static final String WF_CLIENT_PROPS_NAME = "wfclient.properties";
    private static final String WF_SERVER_PROTOCOL = "wfServerProtocol";
    private static final String WF_SERVER_HOST = "wfServerHost";
    private static final String WF_SERVER_PORT = "wfServerPort";
    /**
     * Separates the current URL from the fixed help text in the field summary, so
     * setServerURLFieldSummary can split them apart again.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Loaded on first use by getDefaultServerURL and reused afterwards.
     */
    private Properties wfProperties = null;
    /**
     * The current effective URL, set when the field is built, changed by both listeners, and
     * returned by onBackPressed.
     */
    private String serverURL = null;
    private Class rStringClass = null;
    private EditTextPreference serverURLEditTextPreference = null;

    private CheckBoxPreference modifyServerURLCheckBoxPreference = null;

    /**
     * Baseline for isUrlChanged; null when no URL has been stored yet.
     */
    private String beforeChangeUrlValue = null;

    /**
     * Builds the network settings screen with the server URL preferences.
     *
     * @param savedInstanceState Saved bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a lookup fails, getResourceString calls finish and returns "", but this method still
        // runs to the end using that empty text.
        final String networkSettingsTitleWFServerUrl = getResourceString("networkSettingsTitleWFServerUrl");
        final String OKTitleWFServerUrl = getResourceString("OKTitleWFServerUrl");
        final String titleInvalidWFServerUrl = getResourceString("titleInvalidWFServerUrl");
        final String errorInvalidWFServerUrl = getResourceString("errorInvalidWFServerUrl");

        PreferenceScreen topScreen = getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory networkSettingsCategory = new PreferenceCategory(this);
        networkSettingsCategory.setTitle(networkSettingsTitleWFServerUrl);

        topScreen.addPreference(networkSettingsCategory);

        // Read before createServerURLTextField, which may swap serverURL for the default, so the
        // baseline is the stored value and not the fallback.
        beforeChangeUrlValue = WFAndroidUtils.readWFPref(getApplicationContext(), WF_SERVER_URL);

        // Both builders assign the fields that the addPreference calls and listener setup below
        // use, so they must run first.
        createModifyServerCheckbox();
        createServerURLTextField();

        networkSettingsCategory.addPreference(modifyServerURLCheckBoxPreference);
        networkSettingsCategory.addPreference(serverURLEditTextPreference);

        setPreferenceScreen(topScreen);

        modifyServerURLCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean allowModifyURL = (Boolean) newValue;

                if (allowModifyURL) {
                    WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), SHOULD_MODIFY_URL_PREF, "true");

                    serverURLEditTextPreference.setEnabled(true);

                    // Turning editing on copies the field's current text into the effective URL,
                    // so a custom URL entered earlier takes effect again.
                    serverURL = serverURLEditTextPreference.getText();

                    WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), WF_SERVER_URL, serverURL);
                } else {
                    WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), SHOULD_MODIFY_URL_PREF, "false");

                    // Turning editing off leaves the field's own text unchanged, so turning it
                    // back on restores the custom URL.
                    serverURL = getDefaultServerURL();

                    WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), WF_SERVER_URL, serverURL);
                    serverURLEditTextPreference.setEnabled(false);
                }

                // Returning true accepts the change, so the checkbox keeps and persists its new
                // state.
                return true;
            }

        });

        serverURLEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                serverURL = (String) newValue;

                try {
                    // Built only for validation and then discarded; a string without a known
                    // scheme, such as "myserver", throws here.
                    new URL(serverURL);
                } catch (MalformedURLException e) {
                    //Show error message about invalid server URL
                    new AlertDialog.Builder(WFPreferences.this)
                            .setTitle(titleInvalidWFServerUrl)
                            .setMessage(serverURL + " " + errorInvalidWFServerUrl)
                            .setNeutralButton(OKTitleWFServerUrl, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    // Returning false rejects the edit, so the field keeps its old text and
                    // nothing is written.
                    return false;
                }
                // The second key is what createServerURLTextField reads to rebuild the summary the
                // next time the screen opens.
                WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), WF_SERVER_URL, serverURL);
                WFAndroidUtils.writeWFPref(WFPreferences.this.getApplicationContext(), LAST_SETTINGS_URL_STATE_PREF, serverURL);

                setServerURLFieldSummary();
                return true;
            }
        });
    }

    private void createServerURLTextField() {
        final String summaryWFServerUrl = getResourceString("summaryWFServerUrl");
        final String titleWFServerUrl = getResourceString("titleWFServerUrl");

        serverURLEditTextPreference = new EditTextPreference(this);

        // A missing or whitespace-only stored URL falls back to the default from the asset.
        serverURL = WFAndroidUtils.readWFPref(getApplicationContext(), WF_SERVER_URL);

        if (serverURL == null || serverURL.trim().equals("")) {
            serverURL = getDefaultServerURL();
        }

        serverURLEditTextPreference.setTitle(titleWFServerUrl);
        serverURLEditTextPreference.setKey(EDIT_WF_SERVER_URL_PREF);
        // The default applies only while the field's own key has not yet been persisted.
        serverURLEditTextPreference.setDefaultValue(serverURL);

        String lastSavedUrl = WFAndroidUtils.readWFPref(getApplicationContext(), LAST_SETTINGS_URL_STATE_PREF);

        // The summary has the form "<url>\n<help text>", or just the help text when no URL has
        // been saved from this screen yet.
        serverURLEditTextPreference.setSummary((lastSavedUrl == null) ? summaryWFServerUrl : lastSavedUrl + NEW_LINE + summaryWFServerUrl);

        String modifyCheckState = WFAndroidUtils.readWFPref(getApplicationContext(), SHOULD_MODIFY_URL_PREF);

        // Boolean.valueOf accepts "true" in any letter case; any other value, or no value at all,
        // leaves the field disabled.
        serverURLEditTextPreference.setEnabled((modifyCheckState == null ? false : Boolean.valueOf(modifyCheckState)));

        serverURLEditTextPreference.setPersistent(true);
    }

    private void createModifyServerCheckbox() {
        final String serverAddress = getResourceString("serverAddress");
        final String changeServerAddress = getResourceString("changeServerAddress");

        modifyServerURLCheckBoxPreference = new CheckBoxPreference(this);
        modifyServerURLCheckBoxPreference.setTitle(serverAddress);
        modifyServerURLCheckBoxPreference.setSummary(changeServerAddress);
        modifyServerURLCheckBoxPreference.setKey(MODIFY_WF_SERVER_URL_PREF);
        modifyServerURLCheckBoxPreference.setPersistent(true);
    }

    /**
     * Keeps the text after the last newline and puts the current URL in front of it; for example,
     * "old\nHelp" becomes "new\nHelp", and a summary with no newline is kept whole.
     */
    private void setServerURLFieldSummary() {
        CharSequence summary = serverURLEditTextPreference.getSummary();
        String sumString = (String) summary;
        if (sumString.contains(NEW_LINE)) {
            sumString = sumString.substring(sumString.lastIndexOf(NEW_LINE) + 1, sumString.length());
        }
        serverURLEditTextPreference.setSummary(serverURL + NEW_LINE + sumString);
    }

    /**
     * Finds the int field with the given name in the app package's R$string class and resolves it
     * to text; the class lookup is cached. Any failure is logged, the activity is finished and ""
     * is returned.
     */
    private String getResourceString(String resourceName) {
        String resource = "";
        try {
            if (rStringClass == null) {
                // "$" is the binary-name separator for the string class nested inside R.
                rStringClass = Class.forName(getApplication().getPackageName() + ".R$string");
            }
            Field field = rStringClass.getDeclaredField(resourceName);
            resource = getResources().getString((Integer) field.get(null));
        } catch (Exception e) {
            Log.e(this.getPackageName(), e.getMessage(), e);
            finish();
        }
        return resource;
    }

    private String getDefaultServerURL() {
        if (wfProperties == null) {
            try {
                wfProperties = new Properties();
                InputStream in = getAssets().open(WF_CLIENT_PROPS_NAME);
                try {
                    wfProperties.load(in);
                } finally {
                    // Closes the stream even when load throws.
                    in.close();
                }
            } catch (IOException e) {
                // An unreadable asset becomes an unchecked exception, so the calling listener or
                // builder does not catch it.
                throw new RuntimeException("Can't load " + WF_CLIENT_PROPS_NAME + " file");
            }
        }

        return String.format("%s://%s%s"
                , wfProperties.get(WF_SERVER_PROTOCOL)
                , wfProperties.get(WF_SERVER_HOST)
                , wfProperties.get(WF_SERVER_PORT) == null ? "" : ":" + wfProperties.get(WF_SERVER_PORT)
        );
    }

    private boolean isUrlChanged() {
        // A null baseline always counts as changed, even when the URL now in use is the default.
        return beforeChangeUrlValue == null || !beforeChangeUrlValue.equals(serverURL);
    }

    /**
     * Returns the current server URL and whether it changed to the calling activity.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive these extras.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isServerURLChanged", isUrlChanged());
        resultIntent.putExtra("serverURL", serverURL);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
