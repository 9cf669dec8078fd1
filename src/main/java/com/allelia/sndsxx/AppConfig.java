/*
 * Reads a properties file from the app's assets once, in the constructor, and answers lookups from
 * it. The boolean getters read a missing key as false. A read failure stops construction with a
 * RuntimeException.
 */
package com.allelia.sndsxx;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 描述:用于读取assets中的配置文件.
 */
public class AppConfig  {

	public static final String WF_CLIENT_PROPS_NAME = "wfclient.properties";

	private Properties wfProperties = new Properties();

	public AppConfig(Context context) {
		try {
			InputStream in = context.getAssets().open(WF_CLIENT_PROPS_NAME);
			try {
				wfProperties.load(in);
			} finally {
				// Runs in finally, so the asset stream is closed even when load throws.
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("WFConfig(): Can't load "
					+ WF_CLIENT_PROPS_NAME + " file");
		}

	}
	
	public AppConfig(Activity context){
		// Uses the Activity's Application as the Context for opening assets.
		this((Context)context.getApplication());
	}

	public boolean enableAcra() {
		// Only a value equal to "true", ignoring case, enables this; a missing key yields null and
		// equalsIgnoreCase(null) is false.
		return "true".equalsIgnoreCase((String) wfProperties.get("enableAcra"));
	}
	
	public boolean isReportDebug(){
		// Boolean.valueOf returns false for null or any text other than "true" in any case.
		return Boolean.valueOf(wfProperties.getProperty("reportDebug"));
	}
	
	public boolean isInitForced(){
		return Boolean.valueOf(wfProperties.getProperty("is_init_forced"));
	}
	
	public String getPropertyStringValue(String prop){
		return wfProperties.getProperty(prop);
	}
	
	
	public boolean isTestUpdate(){
		return Boolean.valueOf(wfProperties.getProperty("test_update"));
	}
	 
	public String getTargetUrl(){
		return getPropertyStringValue("target_url");
		
	}

}
