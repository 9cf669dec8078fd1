/*
 * Tests the survey screen YjjyActivity and the tax office screens SsdtActivity and MapActivity,
 * signed in as USER against server.data. survey opens the questionnaire and waits until the list
 * holds the expected number of questions. row builds a row with nothing to reuse, so it shows only
 * what the adapter has kept for that question. The survey tests check that submit names the first
 * unanswered question in a toast, that answers reach surveyAnswers, and that a reused row never
 * attaches an answer to the wrong question. The office tests cover search and the map.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allelia.sndsxx.view.dzfw.SsdtActivity;
import com.allelia.sndsxx.view.dzfw.YjjyActivity;
import com.allelia.sndsxx.view.gzfw.MapActivity;
import com.allelia.sndsxx.view.gzfw.RevenueOffice;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SurveyAndOfficesTest {
	private static final String USER = "13800000001";
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		AppTestSupport.signIn(USER, "x");
	}

	private static YjjyActivity survey(final int questions) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YjjyActivity.class).putExtra("item_name", "问卷调查");
		final YjjyActivity activity = Robolectric.buildActivity(YjjyActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_survey_questions);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == questions);
		return activity;
	}

	/**
	 * Passing null as convertView makes the adapter build a new view each time. Any answer it
	 * shows must therefore come from the adapter's stored state, not from an earlier view.
	 */
	private static View row(YjjyActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_survey_questions);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theSurveyIsSubmittedOnlyWhenAnsweredAndReloadsTheAnswers() throws Exception {
		YjjyActivity activity = survey(2);
		Button submit = (Button) activity.findViewById(R.id.button_submit);
		// With nothing answered, the toast names question 1.
		submit.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("题目1、"));

		RadioGroup options = (RadioGroup) row(activity, 0).findViewById(R.id.question_options);
		assertEquals("基本满意", ((RadioButton) options.getChildAt(1)).getText().toString());
		options.check(options.getChildAt(1).getId());
		submit.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("题目2、"));
		// The submits refused so far sent nothing to the server.
		assertEquals(0, server.data.getJSONArray("surveyAnswers").length());

		((EditText) row(activity, 1).findViewById(R.id.question_answer)).setText("希望增加周末窗口");
		submit.performClick();
		final JSONArray stored = server.data.getJSONArray("surveyAnswers");
		AppTestSupport.waitFor(() -> stored.length() == 2);
		// The second option of question 1 is stored as "0#1#0#0". The second record carries USER
		// as its username.
		assertEquals("0#1#0#0", stored.getJSONObject(0).getString("qstAnswer"));
		assertEquals(USER, stored.getJSONObject(1).getString("username"));

		// A newly opened survey loads the stored answers back into both rows.
		YjjyActivity again = survey(2);
		assertTrue(((RadioButton) ((RadioGroup) row(again, 0).findViewById(R.id.question_options)).getChildAt(1)).isChecked());
		assertEquals("希望增加周末窗口", ((EditText) row(again, 1).findViewById(R.id.question_answer)).getText().toString());
	}

	@Test
	public void aRecycledRowWritesOnlyTheAnswerOfItsOwnQuestion() throws Exception {
		// Appends copies of the two questions with qstId 3 and 4, making four questions. In
		// finally they are removed from the end, index 3 before 2 so the second index does not
		// shift, and the original surveyAnswers array is put back.
		JSONArray questions = server.data.getJSONObject("survey").getJSONArray("questions");
		questions.put(new JSONObject(questions.getJSONObject(0).toString()).put("qstId", 3));
		questions.put(new JSONObject(questions.getJSONObject(1).toString()).put("qstId", 4));
		JSONArray stored = server.data.getJSONArray("surveyAnswers");
		server.data.put("surveyAnswers", new JSONArray());
		try {
			YjjyActivity activity = survey(4);
			ListView list = (ListView) activity.findViewById(R.id.list_survey_questions);
			RadioGroup third = (RadioGroup) row(activity, 2).findViewById(R.id.question_options);
			third.check(third.getChildAt(2).getId());
			// The unanswered first row shows the third question, the second row the fourth.
			list.getAdapter().getView(2, row(activity, 0), list);
			((EditText) list.getAdapter().getView(3, row(activity, 1), list).findViewById(R.id.question_answer)).setText("无");
			Button submit = (Button) activity.findViewById(R.id.button_submit);
			submit.performClick();
			// Question 1 is still reported as unanswered, so the rebind left it empty.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("题目1、"));

			RadioGroup first = (RadioGroup) row(activity, 0).findViewById(R.id.question_options);
			first.check(first.getChildAt(0).getId());
			submit.performClick();
			// The report moves to question 2 rather than passing it, so the text typed into the
			// recycled view went to question 4 and not to question 2.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("题目2、"));
		} finally {
			questions.remove(3);
			questions.remove(2);
			server.data.put("surveyAnswers", stored);
		}
	}

	private static SsdtActivity offices() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsdtActivity.class).putExtra("item_name", "办税服务厅地址");
		return Robolectric.buildActivity(SsdtActivity.class, intent).setup().get();
	}

	@Test
	public void searchKeepsOnlyTheMatchingBranches() throws Exception {
		SsdtActivity activity = offices();
		final ListView list = (ListView) activity.findViewById(R.id.listview_nsfwts);
		// Two offices load, and the first is the city office.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("市局办税服务厅", ((RevenueOffice) list.getAdapter().getItem(0)).name);

		// The search field and button must lie within the visible screen, not just exist.
		assertTrue(AppTestSupport.onScreen(activity.findViewById(R.id.nsfwts_etInput)));
		assertTrue(AppTestSupport.onScreen(activity.findViewById(R.id.nsfwts_btnSearch)));
		((EditText) activity.findViewById(R.id.nsfwts_etInput)).setText("第二");
		activity.findViewById(R.id.nsfwts_btnSearch).performClick();
		// After searching for "第二", the list still holds two entries: the city office stays first
		// and the matching branch becomes second.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2
				&& "第二税务分局".equals(((RevenueOffice) list.getAdapter().getItem(1)).name));
		assertEquals("市局办税服务厅", ((RevenueOffice) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void anOfficeOpensOnTheMapAtItsCoordinates() throws Exception {
		SsdtActivity activity = offices();
		final ListView list = (ListView) activity.findViewById(R.id.listview_nsfwts);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Clicking an office starts MapActivity. Its Intent is reused to build the map screen.
		shadowOf(list).clickFirstItemContainingText("高新区办税服务厅");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());

		MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map centres on the office's coordinates, within 1e-9, and its first overlay is a
		// marker at the same latitude with the b_poi icon. The list under the map has three lines,
		// the first being the address.
		assertEquals(37.812, baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(112.585, baiduMap.getMapStatus().target.longitude, 1e-9);
		Marker marker = (Marker) baiduMap.getOverlays().get(0);
		assertEquals(37.812, marker.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.b_poi, marker.getIcon().resourceId);
		assertEquals(3, ((ListView) map.findViewById(R.id.map_listview)).getAdapter().getCount());
		assertEquals("地址：产业路 15 号", ((ListView) map.findViewById(R.id.map_listview)).getAdapter().getItem(0));

		// A marker click opens an info window holding a list with the same three rows.
		baiduMap.performMarkerClick(marker);
		ListView popup = (ListView) baiduMap.getInfoWindow().view.findViewById(R.id.mappop_ListView);
		assertEquals(3, popup.getAdapter().getCount());
	}
}
