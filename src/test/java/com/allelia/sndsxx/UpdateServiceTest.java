/*
 * Starts UpdateService against the test server and checks what the user sees for a newer package,
 * a failed download and a current one. Each test first sets versionCode in the server's package
 * data, then starts the service once through check and waits for the dialog, install intent or
 * toast it expects.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * One start with flags 0 and start id 1; the silent and not-installed flags travel as extras.
	 */
	private void check(String packageName, boolean silent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
		intent.putExtra("PACKAGE_NAME", packageName);
		intent.putExtra("PACKAGE_UPDATE_IS_SILENT", silent);
		intent.putExtra("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// 2 is above the 1 that the last test treats as up to date, so an update is offered.
		server.data.getJSONObject("packages").getJSONObject("com.allelia.snds").put("versionCode", 2);
		check("com.allelia.sndsxx", true);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("掌上税务版本升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polls for.
		AppTestSupport.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith("snds-1.1.apk"));
		// Kept in the app's own files, where no other app can replace it.
		assertTrue(install[0].getData().getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
	}

	@Test
	public void aFailedDownloadIsShown() throws Exception {
		JSONObject pkg = server.data.getJSONObject("packages").getJSONObject("com.allelia.snds");
		pkg.put("versionCode", 2);
		check("com.allelia.sndsxx", true);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The offer already holds a URL with the old file name; once the data names another file,
		// the server answers 404 for that name and the download fails.
		String file = pkg.getString("file");
		pkg.put("file", "other.apk");
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(() -> "下载新版本失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Put back even if the click or the wait throws, so the package data ends as it began.
			pkg.put("file", file);
		}
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		server.data.getJSONObject("packages").getJSONObject("com.allelia.snds").put("versionCode", 1);
		check("com.allelia.sndsxx", false);
		AppTestSupport.waitFor(() -> "掌上税务已经是最新版本。".equals(ShadowToast.getTextOfLatestToast()));
		// No update dialog is offered for an equal version.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The WF client's thread ends instead of staying in a looper for the toast.
		AppTestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.stream(stack).anyMatch(at -> at.getMethodName().equals("updateToLatest"))));
	}
}
