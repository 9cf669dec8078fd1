/*
 * A two-tab screen. The first tab shows the post list fragment and the second the post search
 * fragment, paged by a ViewPager with the TabPageIndicator above it. The title comes from the
 * launching intent.
 */
package com.allelia.sndsxx.view.dzfw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.allelia.sndsxx.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The posts of the channel in WF_CHANNEL_ID: tab 0 lists them, tab 1 searches them by title.
 */
public class DzfwListActivity extends DzfwBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_tabs_inner);
		// Requires extras on the intent; item_name becomes the action bar title.
		initActionBar(getIntent().getExtras().getString("item_name"));

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The pager adapter calls getItem only when it holds no fragment for that position
				// yet. Each call builds a fresh fragment.
				return position == 0 ? new DzfwListFragment() : new DzfwSearchFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.tab_title_post_list : R.string.tab_title_post_search);
			}
		});
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}
}
