/*
 * A started service that, on each start command, asks UpdateService to check three packages for
 * updates by sending it one intent per package. Each intent carries a Bundle with the package name
 * plus two boolean flags, both false. The service cannot be bound, so it is used only through
 * startService.
 */
package com.allelia.sndsxx.view.setting;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.UpdateService;

public class SystemUpgradePrefs extends Service{
	
	private static final String LOG_TAG = SystemUpgradePrefs.class.getName();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "onStartCommand...");
		// Runs before the base call, so every start, including repeated ones, sends a fresh set of
		// three update requests.
		checkAutoUpdate();
		// Returns the base class's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Any bindService call reaches this and throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	private void checkAutoUpdate() {
		// autoUpdate is only logged here; the flags sent below are fixed and do not depend on it.
		Log.d(LOG_TAG, "检测更新，是否自动：" + SndsApplication.autoUpdate);
		Intent sndsxxIntent = new Intent(this, UpdateService.class);
		Bundle sndsxxBundle = new Bundle();
		sndsxxBundle.putString("PACKAGE_NAME", "com.allelia.sndsxx");
		sndsxxBundle.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
		sndsxxBundle.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		sndsxxIntent.putExtras(sndsxxBundle);
		Log.d(LOG_TAG, "检查更新：com.allelia.sndsxx");
		// Each startService call becomes its own start command for UpdateService, so the three
		// package checks arrive as separate requests in this order.
		startService(sndsxxIntent);
		
		Intent eeIntent = new Intent(this, UpdateService.class);
		Bundle eeBundle = new Bundle();
		eeBundle.putString("PACKAGE_NAME", "com.allelia.snds.ee");
		eeBundle.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
		eeBundle.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		eeIntent.putExtras(eeBundle);
		Log.d(LOG_TAG, "检查更新：com.allelia.snds.ee");
		startService(eeIntent);
		
		Intent bIntent = new Intent(this, UpdateService.class);
		Bundle bBundle = new Bundle();
		bBundle.putString("PACKAGE_NAME", "com.allelia.snds.b");
		bBundle.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
		bBundle.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		bIntent.putExtras(bBundle);
		Log.d(LOG_TAG, "检查更新：com.allelia.snds.b");
		startService(bIntent);
		
	}
	
}
