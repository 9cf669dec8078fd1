/*
 * Opens the filing calendar activity against the test server and waits for its data and for the
 * month's cells to be coloured. It then clicks day cells and checks the description text, and
 * finally pages to the next month. Cells are found by walking the calendar fragment's view tree
 * for a Date tag on the wanted day, with the month 0-based as in Calendar.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelia.sndsxx.view.gzfw.zqrl.ZqrlActivity;
import com.allelia.sndsxx.view.gzfw.zqrl.ZqrlData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxCalendarTest {

	/** The day cell of this day of the shown month. */
	private static TextView cell(View view, int year, int month, int day) {
		// A view whose Date tag falls on the given day is the cell; otherwise the children are
		// searched depth-first and the first match wins, so null means the day has no cell in the
		// shown grid.
		if (view.getTag() instanceof Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) view.getTag());
			if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
				return (TextView) view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = cell(((ViewGroup) view).getChildAt(i), year, month, day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int background(View v) {
		// Works only while the background is a ColorDrawable; any other drawable fails the cast.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void theMonthShowsItsFilingDaysAndWhatMayBeFiled() throws Exception {
		AppTestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZqrlActivity.class).putExtra("item_name", "征期日历");
		final ZqrlActivity activity = Robolectric.buildActivity(ZqrlActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> ZqrlData.zqrl != null);
		final View calendar = activity.caldroidFragment.getView();
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
		// The 10th has filing items, as the text checked below shows, so once its colour differs
		// from the 27th's the cells have been marked and the clicks act on loaded data.
		AppTestSupport.waitFor(() -> background(cell(calendar, y, m, 10)) != background(cell(calendar, y, m, 27)));

		cell(calendar, y, m, 10).performClick();
		final TextView desc = (TextView) activity.findViewById(R.id.zq_desc);
		String day10 = new SimpleDateFormat("yyyy-MM-dd").format(cell(calendar, y, m, 10).getTag());
		AppTestSupport.waitFor(() -> desc.getText().length() > 0);
		assertEquals(day10 + "可申报：\n增值税、消费税月度申报\n个人所得税代扣代缴申报\n", desc.getText().toString());

		cell(calendar, y, m, 18).performClick();
		AppTestSupport.waitFor(() -> desc.getText().length() == 0);

		AppTestSupport.findButton(calendar, ">").performClick();
		// now moves to the next month; Calendar.add carries a December into January of the next
		// year.
		now.add(Calendar.MONTH, 1);
		String nextMonth = new SimpleDateFormat("yyyy-MM").format(now.getTime());
		// The field is static, so it is read below with a null instance.
		Field cur = ZqrlActivity.class.getDeclaredField("curYyyyMm");
		cur.setAccessible(true);
		assertEquals(nextMonth, cur.get(null));
		// Every month has a 28th, so a cell for it shows that the grid has moved on.
		assertNotEquals(null, cell(calendar, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 28));
	}

}
