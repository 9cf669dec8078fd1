package com.allelia.sndsxx;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allelia.sndsxx.view.setting.PrefsActivity;
import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.service.Smackable;
import com.allelia.sndsxx.xmpp.service.XMPPService;
import com.allelia.util.WFAndroidUtils;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wfstandin.WFServerStandIn;

/**
 * Starts the WF server stand-in once per sandbox and points the app's WF client at it.
 */
public class AppTestSupport {
	private static WFServerStandIn server;

	/**
	 * One server per sandbox, reused by later tests. The URL preference is written on every call
	 * because each test starts with fresh preferences, and a test may have pointed it elsewhere.
	 */
	public static synchronized WFServerStandIn server() throws Exception {
		if (server == null) {
			server = new WFServerStandIn(0);
		}
		WFAndroidUtils.writeWFPref(RuntimeEnvironment.getApplication(), "WFServerURL", server.baseUrl());
		return server;
	}

	/**
	 * Hands the app's XMPPService to bindService, as Android does; Robolectric binds nothing by
	 * itself.
	 */
	public static Smackable bindXMPPService() {
		XMPPService service = Robolectric.buildService(XMPPService.class).create().get();
		// The binder comes from this instance's own onBind, so calls through it reach the service
		// created above.
		IBinder binder = service.onBind(new Intent(RuntimeEnvironment.getApplication(), XMPPService.class));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), XMPPService.class), binder);
		return (Smackable) binder;
	}

	private static XMPPTCPConnection prosody() {
		// Plain TCP to a prosody on localhost:5222 with security off; these helpers need that
		// server running.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		return new XMPPTCPConnection(config);
	}

	/** A new account on the prosody server, named after a new phone number. */
	public static String newXMPPAccount(String password) throws Exception {
		// 139 plus eight digits of the microsecond clock, so each run gets a new account. For
		// example, 12345678901 µs gives 45678901, so the account is 13945678901. Two calls in the
		// same microsecond would get the same name.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		XMPPTCPConnection conn = prosody();
		conn.connect();
		AccountManager.getInstance(conn).createAccount(phone, password);
		conn.disconnect();
		return phone;
	}

	/** Whether Smack can sign in to prosody with this account. */
	public static boolean canLogIn(String phone, String password) throws Exception {
		XMPPTCPConnection conn = prosody();
		conn.connect();
		// Only login is inside the try, so a failed connect still throws and false means the
		// credentials were refused.
		try {
			conn.login(phone, password, "test");
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			conn.disconnect();
		}
	}

	/** Signs the app in as this account, as a finished login leaves it. */
	public static void signIn(String phone, String password) {
		BreezeApplication.setAccount(RuntimeEnvironment.getApplication(), phone, password, "", "1401", "localhost:5222");
		BreezeApplication.setAccountVerified(RuntimeEnvironment.getApplication(), true);
	}

	/** Settings, opened at the given fragment, or at its headers when null. */
	public static PrefsActivity prefs(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsActivity.class);
		if (fragment != null) {
			// Without this extra, PreferenceActivity shows its headers.
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
		}
		return Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
	}

	/** The rows of a list, without the header and footer views a pull-to-refresh list adds. */
	public static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The first button under the view whose text starts with the given text. */
	public static Button findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().startsWith(text)) {
			return (Button) view;
		}
		// Depth first, in child order. A view that is not a group ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button b = findButton(((ViewGroup) view).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Whether the view is shown, has a width and lies wholly within its window's width. */
	public static boolean onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A negative x, or a right edge past the root's width, means the view is cut off or
		// scrolled away.
		return view.isShown() && view.getWidth() > 0 && at[0] >= 0
				&& at[0] + view.getWidth() <= view.getRootView().getWidth();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Idling before each check lets results posted from worker threads to the main looper be
		// handled before the condition is read.
		waitWithoutLooper(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return condition.call();
		});
	}

	/** Waits for the condition, for at most ten seconds, while the main looper stays still. */
	public static void waitWithoutLooper(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline. The condition is checked before any sleep, so one that already
		// holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The sleep lets worker threads progress between checks.
			Thread.sleep(20);
		}
	}
}
