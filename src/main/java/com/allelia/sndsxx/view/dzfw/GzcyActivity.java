/*
 * Two-tab screen: a ViewPager holds the tabs and a TabPageIndicator labels them with getPageTitle.
 * Tab 0 shows a submit fragment chosen by the "WF_CHANNEL_ID" extra, and tab 1 always shows
 * GzcyListFragment. The pager adapter is an inner class, so it reads this activity's intent each
 * time it builds a page or title.
 */
package com.allelia.sndsxx.view.dzfw;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.viewpagerindicator.TabPageIndicator;
import com.allelia.sndsxx.R;

public class GzcyActivity extends DzfwBaseActivity {

    private static final String LOG_TAG = GzcyActivity.class.getName();
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private TabPageIndicator indicator;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate ...");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_tabs_inner);
        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getActionBar();
        // The intent must carry extras; "item_name" becomes the action bar title.
        initActionBar(actionBar, extras.getString("item_name"));

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Bound after the pager has its adapter, so the indicator can read the page count and
        // titles.
        indicator.setViewPager(mViewPager);
    }

    @Override
    public void onDestroy(){
        Log.d(LOG_TAG, "onDestroy ...");
        super.onDestroy();
    }

    private void initActionBar(ActionBar actionBar, String title) {
        // The title is shown with two leading spaces.
        actionBar.setTitle("  "+title);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Declared as an inner class so getItem and getPageTitle can call getIntent() and getString()
     * on the activity.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Channels "1008" and "1009" both get WfwjSubmitFragment, "1005" gets
            // JzxxSubmitFragment and "1006" gets ZxzxSubmitFragment; any other channel leaves
            // fragment null for tab 0.
            switch (position) {
                case 0:
                    String channel = getIntent().getExtras().getString("WF_CHANNEL_ID");
                    if (channel.equals("1008")) {
                        fragment = new WfwjSubmitFragment();
                    } else if (channel.equals("1009")) {
                        fragment = new WfwjSubmitFragment();
                    } else if (channel.equals("1005")){
                        fragment = new JzxxSubmitFragment();
                    } else if (channel.equals("1006")) {
                        fragment = new ZxzxSubmitFragment();
                    }
                    break;
                case 1:
                    fragment = new GzcyListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    String channel = getIntent().getExtras().getString("WF_CHANNEL_ID");
                    // Each known channel gets its own tab 0 title and breaks out. A channel such
                    // as "1007" matches none and takes the tab_title_nsfwts_gkts title, the same
                    // as tab 1.
                    if (channel.equals("1008")) {
                        title = getString(R.string.tab_title_nsfwts_wyjj);
                        break;
                    } else if (channel.equals("1009")) {
                        title = getString(R.string.tab_title_nsfwts_wyjb);
                        break;
                    } else if (channel.equals("1005")){
                        title = getString(R.string.tab_title_jzxx_wyxx);
                        break;
                    } else if (channel.equals("1006")) {
                        title = getString(R.string.tab_title_jzxx_wyzx);
                        break;
                    }
                    // Other channels fall through to the next tab's title.
                case 1:
                    title = getString(R.string.tab_title_nsfwts_gkts);
                    break;
                case 2:
                    title = getString(R.string.tab_title_nsfwts_tscx);
                    break;
            }
            return title;
        }
    }
}
