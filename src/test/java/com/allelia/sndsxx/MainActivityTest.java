package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.allelia.sndsxx.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@Test
	public void startsWithThreeTabsAndTheGrid() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("电子服务", pager.getAdapter().getPageTitle(0));
		GridView grid = (GridView) activity.findViewById(R.id.grid_fragment);
		assertEquals(activity.getResources().getStringArray(R.array.grid_dzfw_text).length, grid.getAdapter().getCount());
		final ViewPager banner = (ViewPager) activity.findViewById(R.id.pager_gallery);
		AppTestSupport.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
	}
}
