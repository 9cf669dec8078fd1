/*
 * Checks the guide screens against the local WF server that AppTestSupport starts. The list
 * activities load their rows through the WF client, a tap on a row must start the right next
 * screen with the right extras, and a bad row or an unreachable server must show the network
 * message. setUp points the client at the server and signs in before each test. Loading runs on
 * the client's worker thread, so the tests poll with AppTestSupport.waitFor, which idles the main
 * looper, before reading views.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.allelia.sndsxx.view.CommonWebViewActivity;
import com.allelia.sndsxx.view.gzfw.BsznActivity;
import com.allelia.sndsxx.view.gzfw.BsznListActivity;
import com.allelia.sndsxx.view.gzfw.CjwtActivity;
import com.allelia.sndsxx.view.gzfw.FwljActivity;
import com.allelia.sndsxx.view.gzfw.FwljSubActivity;
import com.allelia.util.WFAndroidUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/**
	 * Every href these tests expect starts with this base.
	 */
	private static final String TARGET_URL = "http://127.0.0.1:8280/pages/";

	/**
	 * Shared for the sandbox, so a test that edits its data must restore it.
	 */
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// Rewrites the WFServerURL preference before every test.
		server = AppTestSupport.server();
		AppTestSupport.signIn("13800000001", "x");
	}

	/**
	 * Copies the extras of the given intent into a new intent for the class, so an intent started
	 * by one screen can open the next.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
	}

	private static ListView list(Activity activity) {
		// The pull-to-refresh view wraps the real ListView, whose adapter can carry header and
		// footer rows; AppTestSupport.items strips them.
		return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
	}

	private static void waitForItems(final ListView list, final int count) throws Exception {
		// The null check lets the wait begin before any adapter is set.
		AppTestSupport.waitFor(() -> AppTestSupport.items(list) != null && AppTestSupport.items(list).getCount() == count);
	}

	private Intent tap(Activity activity, ListView list, String text) {
		// Clicks the first row containing the text, then takes the intent that the click started,
		// or null when none started.
		shadowOf(list).clickFirstItemContainingText(text);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theGuideListsCategoriesArticlesAndOpensAnArticle() throws Exception {
		BsznActivity guide = open(BsznActivity.class, new Intent().putExtra("item_name", "办税指南"));
		ListView categories = list(guide);
		waitForItems(categories, 2);
		Intent category = tap(guide, categories, "税务登记");
		assertEquals(BsznListActivity.class.getName(), category.getComponent().getClassName());

		BsznListActivity articles = open(BsznListActivity.class, category);
		ListView list = list(articles);
		final TextView pages = (TextView) articles.findViewById(R.id.textview_pages_total);
		// The page total turns 2 once the articles arrive, so the rest of the test reads a loaded
		// list: five rows on this page.
		AppTestSupport.waitFor(() -> "2".equals(pages.getText().toString()));
		// Each paging label must lie within the window's width, and existing is not enough.
		for (int id : new int[] {R.id.textview_records_total, R.id.textview_items_perpage, R.id.textview_pageno, R.id.textview_pages_total}) {
			assertTrue(AppTestSupport.onScreen(articles.findViewById(id)));
		}
		assertEquals(5, AppTestSupport.items(list).getCount());
		Map<?, ?> first = (Map<?, ?>) AppTestSupport.items(list).getItem(0);
		assertEquals("设立税务登记", first.get("title"));
		// Rows are maps keyed by title and time, and the time holds only the date.
		assertEquals("2026-01-05", first.get("time"));

		Intent page = tap(articles, list, "设立税务登记");
		assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("税务登记", page.getStringExtra("title"));
		assertEquals(TARGET_URL + "bszn/swdj/1", page.getStringExtra("href"));
		// Articles and FAQ pages use webviewclient_no 2.
		assertEquals(2, page.getIntExtra("webviewclient_no", 0));
	}

	@Test
	public void theFaqOpensItsPage() throws Exception {
		CjwtActivity faq = open(CjwtActivity.class, new Intent().putExtra("item_name", "常见问题"));
		ListView list = list(faq);
		// The FAQ list holds three rows from the server.
		waitForItems(list, 3);
		Intent page = tap(faq, list, "忘记密码怎么办？");
		assertEquals("常见问题", page.getStringExtra("title"));
		assertEquals(TARGET_URL + "cjwt/2", page.getStringExtra("href"));
		assertEquals(2, page.getIntExtra("webviewclient_no", 0));
	}

	@Test
	public void serviceLinksOpenTheirPages() throws Exception {
		FwljActivity links = open(FwljActivity.class, new Intent().putExtra("item_name", "服务链接"));
		ListView list = list(links);
		waitForItems(list, 3);
		Intent jgzn = tap(links, list, "机构职能");
		// The 机构职能 link asks for client 3, while 咨询电话 carries no client number and only its href.
		assertEquals(3, jgzn.getIntExtra("webviewclient_no", 0));
		Intent other = tap(links, list, "咨询电话");
		assertFalse(other.hasExtra("webviewclient_no"));
		assertEquals(TARGET_URL + "fwlj/zxdh", other.getStringExtra("href"));
	}

	@Test
	public void oneServiceLinkLoadsTheRowItsChannelNames() throws Exception {
		// WF_CHANNEL_ID 1 selects the row whose href the WebView must load.
		FwljSubActivity link = open(FwljSubActivity.class, new Intent().putExtra("item_name", "办税地点").putExtra("WF_CHANNEL_ID", "1"));
		final WebView web = (WebView) link.findViewById(R.id.webview);
		// The URL is loaded only after the asynchronous call returns, so the test waits until the
		// WebView has one.
		AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(TARGET_URL + "fwlj/bsdd", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calls the page callbacks directly: a dialog must show when the page starts and hide when
		// it finishes.
		client.onPageStarted(web, TARGET_URL + "fwlj/bsdd", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, TARGET_URL + "fwlj/bsdd");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aServiceLinkListWithABadRowShowsTheMessage() throws Exception {
		// Edits the shared server data in place by removing the first row's href.
		JSONObject first = server.data.getJSONArray("fwlj").getJSONObject(0);
		Object href = first.remove("href");
		try {
			FwljSubActivity link = open(FwljSubActivity.class, new Intent().putExtra("item_name", "办税地点").putExtra("WF_CHANNEL_ID", "1"));
			final TextView msg = (TextView) link.findViewById(R.id.textview_msg);
			AppTestSupport.waitFor(() -> msg.getVisibility() == View.VISIBLE);
			assertEquals("网络访问异常，请检查网络设置。", msg.getText().toString());
		} finally {
			// Puts the href back so that later tests in the sandbox see the full row.
			first.put("href", href);
		}
	}

	@Test
	public void aFailedCallShowsTheNetworkMessage() throws Exception {
		// Points the client at a port where the test expects the connection to fail, which drives
		// the onFailure path.
		WFAndroidUtils.writeWFPref(RuntimeEnvironment.getApplication(), "WFServerURL", "http://127.0.0.1:1");
		BsznActivity guide = open(BsznActivity.class, new Intent().putExtra("item_name", "办税指南"));
		final TextView msg = (TextView) guide.findViewById(R.id.textview_msg);
		AppTestSupport.waitFor(() -> msg.getVisibility() == View.VISIBLE);
		// On this list screen a pull-to-refresh hint follows the network message on a second line.
		assertEquals("网络访问异常，请检查网络设置。\n下拉以刷新", msg.getText().toString());
	}
}
