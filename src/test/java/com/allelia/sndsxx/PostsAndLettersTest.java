/*
 * Covers post channels, their search tab and the letter forms against the server, signed in as
 * USER. start and open build an activity with item_name and WF_CHANNEL_ID extras. tab finds a
 * pager fragment by FragmentPagerAdapter's tag, and ptr, items and title read its pull-to-refresh
 * list, whose rows are maps with a post_title key. pull imitates a user pull by setting the mode
 * and calling the fragment's onRefresh. write submits a letter form and returns the intent of the
 * letter's view screen; letterHtml opens that screen and returns its HTML, and listed checks the
 * letter list tab. Several tests read or change server.data to check what was stored or to add a
 * reply.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allelia.sndsxx.view.dzfw.DzfwListActivity;
import com.allelia.sndsxx.view.dzfw.DzfwViewActivity;
import com.allelia.sndsxx.view.dzfw.GzcyActivity;
import com.allelia.sndsxx.view.dzfw.JzxxViewActivity;
import com.allelia.sndsxx.view.dzfw.QybhActivity;
import com.allelia.sndsxx.view.dzfw.WfwjViewActivity;
import com.allelia.sndsxx.view.dzfw.ZxzxViewActivity;
import com.allelia.sndsxx.view.login.LoginActivity;
import com.allelia.sndsxx.view.main.grid.sub.DzfwQybhGridActivity;
import com.allelia.util.WFAndroidUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PostsAndLettersTest {
	private static final String USER = "13800000001";
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		AppTestSupport.signIn(USER, "x");
	}

	/**
	 * start returns the controller so a test can still pause, stop and destroy the activity after
	 * setup.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> type, String name, String channel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("item_name", name).putExtra("WF_CHANNEL_ID", channel);
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static <T extends Activity> T open(Class<T> type, String name, String channel) {
		return start(type, name, channel).get();
	}

	/** Waits, with the main looper still, until the list fragment's request has been answered. */
	private static void waitForTheReply(final Fragment list) throws Exception {
		// getDeclaredField only searches the fragment's own class, so isRefreshing must be
		// declared there. Polling without the looper leaves whatever the reply posted to the main
		// thread still queued.
		final Field refreshing = list.getClass().getDeclaredField("isRefreshing");
		refreshing.setAccessible(true);
		AppTestSupport.waitWithoutLooper(() -> !refreshing.getBoolean(list));
	}

	private static Fragment tab(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static PullToRefreshListView ptr(Fragment fragment) {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.list_view);
	}

	private static ListAdapter items(PullToRefreshListView ptr) {
		return AppTestSupport.items(ptr.getRefreshableView());
	}

	private static String title(PullToRefreshListView ptr, int position) {
		return (String) ((Map<?, ?>) items(ptr).getItem(position)).get("post_title");
	}

	@SuppressWarnings("unchecked")
	private static void pull(Fragment fragment, PullToRefreshBase.Mode mode) {
		ptr(fragment).setMode(mode);
		((PullToRefreshBase.OnRefreshListener<ListView>) fragment).onRefresh(ptr(fragment));
	}

	@Test
	public void aChannelListsNewestFirstAndPullingUpLoadsTheNextPageWithoutCrashingAFrame() throws Exception {
		DzfwListActivity activity = open(DzfwListActivity.class, "通知公告", "1001");
		final Fragment list = tab(activity, 0);
		// The first page holds 5 posts, newest first, so index 0 and index 4 are the newest and
		// oldest of them.
		AppTestSupport.waitFor(() -> items(ptr(list)) != null && items(ptr(list)).getCount() == 5);
		assertEquals("年度汇算清缴提醒", title(ptr(list), 0));
		assertEquals("关于开展纳税信用评价的通知", title(ptr(list), 4));
		pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
		// The main looper stays still until the WF thread has handled the reply; then the list is
		// laid out as the next frame would be, before the posted redraw runs.
		waitForTheReply(list);
		ListView rows = ptr(list).getRefreshableView();
		// Growing the bottom by one pixel forces a real layout; ListView throws
		// IllegalStateException if its adapter changed without notification, so the count must
		// still be 5 here. Once the looper runs, 2 more posts are appended, giving 7.
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
		assertEquals(5, items(ptr(list)).getCount());
		AppTestSupport.waitFor(() -> items(ptr(list)).getCount() == 7);
		assertEquals("关于办税服务厅调整办公时间的通知", title(ptr(list), 6));
	}

	@Test
	public void pullingDownAfterALoadErrorClearsTheMessage() throws Exception {
		// Port 1 on localhost refuses the connection, so the first load fails and shows the
		// message.
		WFAndroidUtils.writeWFPref(RuntimeEnvironment.getApplication(), "WFServerURL", "http://127.0.0.1:1");
		DzfwListActivity activity = open(DzfwListActivity.class, "通知公告", "1001");
		final Fragment list = tab(activity, 0);
		final TextView msg = (TextView) list.getView().findViewById(R.id.textview_msg);
		AppTestSupport.waitFor(() -> msg.getVisibility() == View.VISIBLE);
		assertTrue(msg.getText().toString().endsWith("下拉以刷新"));
		AppTestSupport.server();
		// Once AppTestSupport.server() has run again, a pull from the start loads the 5 posts and
		// hides the message.
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		AppTestSupport.waitFor(() -> items(ptr(list)).getCount() == 5);
		assertEquals(View.GONE, msg.getVisibility());
	}

	@Test
	public void searchFindsByTitleAndClearEmptiesIt() throws Exception {
		DzfwListActivity activity = open(DzfwListActivity.class, "通知公告", "1001");
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment search = tab(activity, 1);
		EditText title = (EditText) search.getView().findViewById(R.id.id_edittext_bt);
		assertTrue(AppTestSupport.onScreen(title));
		assertTrue(AppTestSupport.onScreen(search.getView().findViewById(R.id.button_query)));
		assertTrue(AppTestSupport.onScreen(search.getView().findViewById(R.id.button_clear)));
		title.setText("公告");
		// A second press while the first query runs sends nothing more; the stand-in answers
		// neither until both presses are made.
		synchronized (server) {
			search.getView().findViewById(R.id.button_query).performClick();
			search.getView().findViewById(R.id.button_query).performClick();
		}
		AppTestSupport.waitFor(() -> items(ptr(search)) != null && items(ptr(search)).getCount() == 2);
		// The sleep and idle give a second request time to come back; a duplicate would make 4
		// rows instead of 2.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, items(ptr(search)).getCount());
		assertEquals("发票领用流程简化公告", title(ptr(search), 0));
		assertEquals("网上申报系统升级公告", title(ptr(search), 1));
		search.getView().findViewById(R.id.button_clear).performClick();
		assertEquals("", title.getText().toString());
	}

	@Test
	public void aSearchAnsweredAfterItsScreenClosedIsDropped() throws Exception {
		ActivityController<DzfwListActivity> controller = start(DzfwListActivity.class, "通知公告", "1001");
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment search = tab(controller.get(), 1);
		// The activity is destroyed before its query is answered; the test passes if handling the
		// late reply and idling throw nothing.
		synchronized (server) {
			search.getView().findViewById(R.id.button_query).performClick();
			controller.pause().stop().destroy();
		}
		waitForTheReply(search);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPostOpensWithItsFieldsInTheTemplate() throws Exception {
		DzfwListActivity activity = open(DzfwListActivity.class, "通知公告", "1001");
		final Fragment list = tab(activity, 0);
		AppTestSupport.waitFor(() -> items(ptr(list)) != null && items(ptr(list)).getCount() == 5);
		shadowOf(ptr(list).getRefreshableView()).clickFirstItemContainingText("国庆假期办税安排");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(DzfwViewActivity.class.getName(), view.getComponent().getClassName());
		// The clicked post's id goes to DzfwViewActivity as the "postid" string.
		assertEquals("5", view.getStringExtra("postid"));

		DzfwViewActivity post = Robolectric.buildActivity(DzfwViewActivity.class, view).setup().get();
		final WebView web = (WebView) post.findViewById(R.id.webview_web);
		AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The view fills the post's title, body, author department and date into an HTML template.
		assertTrue(html, html.contains("<h2>国庆假期办税安排</h2>") && html.contains("<p>国庆期间申报期限顺延至十月二十二日。</p>")
				&& html.contains("办公室") && html.contains("2026-10-08"));
	}

	@Test
	public void theEnterpriseSubGridOpensItsChannelsPost() throws Exception {
		DzfwQybhGridActivity grid = Robolectric.buildActivity(DzfwQybhGridActivity.class,
				new Intent().putExtra("item_name", "企业发布")).setup().get();
		((GridView) grid.findViewById(R.id.grid_fragment)).performItemClick(null, 1, 1);
		// Cell 1 of the enterprise sub-grid opens QybhActivity on channel 1032.
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals(QybhActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1032", open.getStringExtra("WF_CHANNEL_ID"));
		final WebView web = (WebView) Robolectric.buildActivity(QybhActivity.class, open).setup().get().findViewById(R.id.webview_web);
		AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("办税提醒：发票验旧"));
	}

	@Test
	public void aLoggedOutUserOpeningAPostGoesToLogin() {
		// Clearing the verified flag undoes setUp's sign-in, so the post screen redirects to login
		// and names itself as the target.
		SndsApplication.setAccountVerified(RuntimeEnvironment.getApplication(), false);
		DzfwViewActivity post = Robolectric.buildActivity(DzfwViewActivity.class,
				new Intent().putExtra("item_name", "通知公告").putExtra("postid", "5")).setup().get();
		Intent next = shadowOf(post).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DzfwViewActivity.class.getName(), next.getStringExtra("TARGET_ACTIVITY_NAME_FROM_SE"));
	}

	private String letterHtml(Intent view, Class<? extends Activity> type) throws Exception {
		Activity letter = Robolectric.buildActivity(type, view).setup().get();
		final WebView web = (WebView) letter.findViewById(R.id.webview_web);
		AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Submits the form of the channel; returns the intent of the letter's view screen. */
	private Intent write(String channel, String name, String title, String... extra) throws Exception {
		final GzcyActivity activity = open(GzcyActivity.class, name, channel);
		View form = tab(activity, 0).getView();
		((EditText) form.findViewById(R.id.complain_etContent)).setText("内容：" + title);
		form.findViewById(R.id.complain_btnSubmit).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(((EditText) form.findViewById(R.id.complain_etTitle)).getError() != null);
		((EditText) form.findViewById(R.id.complain_etTitle)).setText(title);
		// extra holds pairs of view id (as a string) and text; an odd count would throw on extra[i
		// + 1].
		for (int i = 0; i < extra.length; i += 2) {
			((EditText) form.findViewById(Integer.parseInt(extra[i]))).setText(extra[i + 1]);
		}
		form.findViewById(R.id.complain_btnSubmit).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private void listed(String channel, String title) throws Exception {
		GzcyActivity activity = open(GzcyActivity.class, "信件", channel);
		final Fragment list = tab(activity, 1);
		// Row 0 must be the letter just written, so the list puts the latest letter first.
		AppTestSupport.waitFor(() -> items(ptr(list)) != null && items(ptr(list)).getCount() > 0);
		assertEquals(title, title(ptr(list), 0));
	}

	@Test
	public void eachLetterFormStoresItsLetterWhichOpensAndIsListed() throws Exception {
		// The dollar signs check that the texts keep a literal $ once they are filled into HTML.
		Intent mailbox = write("1005", "局长信箱", "收到一张 $200 的境外服务发票");
		assertEquals(JzxxViewActivity.class.getName(), mailbox.getComponent().getClassName());
		String html = letterHtml(mailbox, JzxxViewActivity.class);
		// A letter with no reply yet shows a fixed placeholder text instead.
		assertTrue(html, html.contains("收到一张 $200 的境外服务发票") && html.contains("尚未处理。"));
		listed("1005", "收到一张 $200 的境外服务发票");

		Intent consult = write("1006", "纳税咨询", "月销售 $1 万元如何申报");
		assertEquals(ZxzxViewActivity.class.getName(), consult.getComponent().getClassName());
		assertTrue(letterHtml(consult, ZxzxViewActivity.class).contains("月销售 $1 万元如何申报"));
		listed("1006", "月销售 $1 万元如何申报");

		Intent report = write("1009", "违法举报", "某店不开发票", String.valueOf(R.id.complain_etByName), "某某商店",
				String.valueOf(R.id.complain_etByAddr), "解放路 1 号");
		assertEquals(WfwjViewActivity.class.getName(), report.getComponent().getClassName());
		assertTrue(letterHtml(report, WfwjViewActivity.class).contains("某某商店"));
		listed("1009", "某店不开发票");

		// The report was the last letter written, so it is last in server.data; post_author is the
		// signed-in USER and post_to comes from the by-name field.
		JSONObject stored = server.data.getJSONArray("letters").getJSONObject(server.data.getJSONArray("letters").length() - 1);
		assertEquals(USER, stored.getString("post_author"));
		assertEquals("某某商店", stored.getString("post_to"));
	}

	private JSONObject lastLetter() throws Exception {
		return server.data.getJSONArray("letters").getJSONObject(server.data.getJSONArray("letters").length() - 1);
	}

	@Test
	public void aLetterShowsTheOfficesReplyAsText() throws Exception {
		Intent mailbox = write("1005", "局长信箱", "请问发票何时可领");
		// Changing the stored letter's comment before opening the view makes the view show that
		// reply.
		lastLetter().put("comment", "$5 工本费已退回。");
		String html = letterHtml(mailbox, JzxxViewActivity.class);
		assertTrue(html, html.contains("<p>$5 工本费已退回。</p>"));

		Intent report = write("1008", "偷税检举", "某店少报收入", String.valueOf(R.id.complain_etByName), "某某商店",
				String.valueOf(R.id.complain_etByAddr), "解放路 1 号");
		lastLetter().put("comment", "<b>$5</b> 罚款已处理。");
		html = letterHtml(report, WfwjViewActivity.class);
		// The reply is shown as text: "<b>" comes out as "&lt;b&gt;" inside the paragraph.
		assertTrue(html, html.contains("<p>&lt;b&gt;$5&lt;/b&gt; 罚款已处理。</p>"));

		Intent consult = write("1006", "纳税咨询", "<i>急</i>");
		lastLetter().put("comment", "<b>已答复</b>");
		html = letterHtml(consult, ZxzxViewActivity.class);
		// The letter content is escaped the same way as the reply.
		assertTrue(html, html.contains("内容：&lt;i&gt;急&lt;/i&gt;") && html.contains("<p>&lt;b&gt;已答复&lt;/b&gt;</p>"));
	}

	@Test
	public void aFormThatLeftItsScreenIgnoresALateSuccess() throws Exception {
		JSONObject reply = new JSONObject("{\"isSuccessful\":true,\"resultSet\":[{\"id\":\"1\"}]}");
		for (String channel : new String[] { "1005", "1006", "1008" }) {
			ActivityController<GzcyActivity> controller = start(GzcyActivity.class, "信件", channel);
			Fragment form = tab(controller.get(), 0);
			controller.pause().stop().destroy();
			// viewMyself must be public for getMethod to find it. It is handed a success reply
			// after destroy, and each of the three forms must start no activity.
			form.getClass().getMethod("viewMyself", JSONObject.class).invoke(form, reply);
			assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
		}
	}
}
