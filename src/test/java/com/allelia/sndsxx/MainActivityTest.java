/*
 * Checks the home screen, a fresh MainActivity built in setUp after AppTestSupport.server(). It
 * covers the three-tab ViewPager of grid fragments, the banner pager filled from the server, grid
 * cell clicks and the back-key exit dialog. grid switches the pager to a tab and idles the main
 * looper, then finds that page's fragment by the tag FragmentPagerAdapter gives it.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ImageView;

import com.allelia.sndsxx.view.dzfw.GzcyActivity;
import com.allelia.sndsxx.view.main.MainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private GridView grid(int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(tab);
		// Idling commits the pending fragment transaction; without it the fragment or its view may
		// not exist yet.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (GridView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.grid_fragment);
	}

	@Test
	public void startsWithThreeTabsTheGridsAndTheServersBanners() throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("电子服务", pager.getAdapter().getPageTitle(0));
		// Each grid has one cell per entry of its text array.
		assertEquals(activity.getResources().getStringArray(R.array.grid_dzfw_text).length, grid(0).getAdapter().getCount());
		GridView dzzw = grid(2);
		assertEquals(activity.getResources().getStringArray(R.array.grid_dzzw_text).length, dzzw.getAdapter().getCount());
		for (int i = 0; i < dzzw.getAdapter().getCount(); i++) {
			View cell = dzzw.getAdapter().getView(i, null, dzzw);
			assertNotNull(((ImageView) cell.findViewById(R.id.item_grid_img)).getDrawable());
		}
		final ViewPager banner = (ViewPager) activity.findViewById(R.id.pager_gallery);
		// The banner holds 3 pages once the server's reply has been applied.
		AppTestSupport.waitFor(() -> banner.getAdapter().getCount() == 3);
	}

	@Test
	public void theServersBannersReachThePagerOnTheMainThread() throws Exception {
		MainActivity second;
		final ViewPager banner;
		// The stand-in answers once the second page is chosen.
		synchronized (AppTestSupport.server()) {
			second = Robolectric.buildActivity(MainActivity.class).setup().get();
			banner = (ViewPager) second.findViewById(R.id.pager_gallery);
			banner.setCurrentItem(1);
		}
		Field field = MainActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		final Handler handler = (Handler) field.get(second);
		// waitWithoutLooper polls without running the main looper, so the handler's what=0 message
		// stays queued and the rebuild has not run yet.
		AppTestSupport.waitWithoutLooper(() -> handler.hasMessages(0));
		// A layout before the posted rebuild runs still finds the pages it knows.
		banner.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(160, MeasureSpec.EXACTLY));
		assertEquals(2, banner.getAdapter().getCount());
		AppTestSupport.waitFor(() -> banner.getAdapter().getCount() == 3);
	}

	@Test
	public void aDzfwCellOpensItsActivityWithNameAndChannel() {
		GridView grid = grid(0);
		// The arguments are view, position and id; cell 4 of the first tab is the one for channel
		// 1005.
		grid.performItemClick(null, 4, 4);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GzcyActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("局长信箱", started.getStringExtra("item_name"));
		assertEquals("1005", started.getStringExtra("WF_CHANNEL_ID"));
	}

	@Test
	public void anEnterpriseCellWithoutTheEnterpriseAppOffersItsDownload() {
		// Draining the services MainActivity started at launch makes the next
		// getNextStartedService return the one the dialog starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the start's own update checks
		}
		grid(1).performItemClick(null, 0, 0);
		// Because the enterprise app is not installed, the click starts no activity and shows a
		// dialog instead.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("尚未安装办税通企业版，是否下载安装?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the button click posted before the service queue is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.allelia.snds.ee", service.getStringExtra("PACKAGE_NAME"));
		// The download service gets the package name and a flag to update even though nothing is
		// installed.
		assertEquals(true, service.getBooleanExtra("PACKAGE_UPDATE_EVEN_NOTINSTALL", false));
	}

	@Test
	public void backAsksBeforeExitingAndCancelStays() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog without finishing the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
	}
}
