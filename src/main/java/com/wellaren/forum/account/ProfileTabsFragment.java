/*
 * Shows a user's forum activity in three swipeable tabs: the profile, topics started by the user,
 * and topics the user replied to. onViewCreated reads the module id, user name and user id from
 * the arguments before creating the adapter, because getItem copies these fields into each page's
 * arguments. The tab strip is colored from the action bar background in the app configuration. The
 * pager and its pages are managed by this fragment's child fragment manager.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ProfileDisplayModes;
import com.wellaren.data.forum.Forum;
import com.wellaren.forum.AppFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;

import echomutovsko.online.R;

public final class ProfileTabsFragment extends AppFragment {

    public final class ProfilePagerAdapter extends FragmentPagerAdapter {

        /**
         * The order of titles fixes the page positions (0 profile, 1 started by, 2 replies), and
         * getItem must build pages in that same order.
         */
        private final String[] titles = { getString(R.string.profile),
                getString(R.string.started_by), getString(R.string.replies) };

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            AppFragment f = null;
            Bundle b;
            // Positions 1 and 2 both build a ForumUserTopicsFragment and differ only in display
            // mode. Any other position, including 0, gives the profile page.
            if (position == 1) {
                f = new ForumUserTopicsFragment();

                b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", ProfileDisplayModes.DisplayMode.StartedBy);
                f.setArguments(b);
                // Each page is kept across configuration changes instead of being recreated.
                f.setRetainInstance(true);

            } else if (position == 2) {
                f = new ForumUserTopicsFragment();
                b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", ProfileDisplayModes.DisplayMode.RepliedBy);
                f.setArguments(b);
                f.setRetainInstance(true);
            } else {
                f = new ForumProfileFragment();
                b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                // The profile page gets the same name and id. If both are null, it shows the
                // signed-in user.
                b.putString("ARG_USER_ID", userId);
                f.setArguments(b);
                f.setRetainInstance(true);
            }

            return f;
        }
    }

    protected ApplicationContext appContext;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ProfilePagerAdapter pagerAdapter;

    private long moduleId;
    private String userName;
    private String userId;
    private Forum profileModule;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_profile_tab, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // If reading the arguments throws, the error is logged and the fields keep their
            // defaults: moduleId 0 and null name and id.
            Bundle b = getArguments();
            moduleId = b.getLong("ARG_MODULE_ID");
            userName = b.getString("ARG_USER_NAME");
            userId = b.getString("ARG_USER_ID");
            profileModule = appContext.forumManager.getForum(moduleId);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // setup tabs
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The tab background uses the action bar color, and the tab text uses that color's
        // contrast color so labels stay readable.
        tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.accent));
        tabStrip.setIndicatorHeight(8);
        tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setDividerPadding(0);
        tabStrip.setAllCaps(true);

        // setup view pager
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the gap between pages; at a display density of 2.0 this is 8
        // pixels.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Runs after the adapter is set, because the strip takes its tab labels from the adapter's
        // getPageTitle.
        tabStrip.setViewPager(pager);

        // The strip passes page changes on to this listener, and all three of its callbacks are
        // empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
