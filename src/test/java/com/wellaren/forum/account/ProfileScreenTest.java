/*
 * Robolectric tests of the forum profile screen for module 1. Each test opens ForumProfileActivity
 * for a user chosen by name, by id or by the stored login, and waits until either the stats card
 * or the empty view is shown. It then checks the card's rows, the tab pager, the topic lists and
 * any toasts. Some tests edit server.data between loads to check that later answers follow the
 * data.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.wellaren.AppTestBase;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.data.forum.Forum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import echomutovsko.online.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileScreenTest extends AppTestBase {

    /**
     * The module id is always set and at most one extra is added. A null extra leaves out the
     * user, which ownProfileLogsInWithStoredCredentials uses to open the signed-in user's own
     * profile.
     */
    private ForumProfileActivity profile(String extra, String value) throws Exception {
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        final ForumProfileActivity activity = start(ForumProfileActivity.class, intent);
        // The wait accepts either view, so a failed lookup also ends it. Callers must then check
        // which of the two views showed.
        waitUntil(() -> card(activity).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View card(ForumProfileActivity activity) {
        return activity.findViewById(R.id.card_profile_stats);
    }

    /** The topic titles that tab 1 or 2 lists, once loaded. */
    private static List<String> topics(ForumProfileActivity activity, int tab) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Selecting the page first lets the pager create and attach that tab's fragment before the
        // tag lookup below.
        pager.setCurrentItem(tab);
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ListView list = (ListView) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.topics_list);
        // Waiting for an adapter lets the topic request finish before rows are read. An empty tab
        // still gets an adapter, which profileByIdLeavesOutMissingFields relies on.
        waitUntil(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is cast straight to String, so the adapter must hold the plain titles.
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    @Test
    public void tabsShowProfileStartedAndRepliedTopics() throws Exception {
        ForumProfileActivity activity = profile("ARG_USER_NAME", "ann");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Profile", "Started by", "Replies"), Arrays.asList(pager.getAdapter().getPageTitle(0),
                pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        // The tab strip must carry the same blue, #1E5A8C, that the settings test expects on the
        // action bar.
        assertEquals(Color.parseColor("#1E5A8C"), ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(Color.WHITE, strip.getTextColor());
        // Ann started two topics and replied to one, so the two tabs must give different lists:
        // tab 1 lists topics started, tab 2 lists replies.
        assertEquals(Arrays.asList("Welcome to the forum", "Lost keys near the church"), topics(activity, 1));
        assertEquals(Arrays.asList("Spring market dates"), topics(activity, 2));
    }

    @Test
    public void profileByNameShowsRowsShortensLongValuesAndRefreshes() throws Exception {
        final ForumProfileActivity activity = profile("ARG_USER_NAME", "ann");
        // Header first, then one row per field. Ann has every field, so all eight entries appear.
        assertEquals(Arrays.asList("Ann Walker", "Online", "Last activity", "Registered", "Posts", "Following",
                "Followers", "Location"), texts(card(activity)));
        assertEquals("No", value(card(activity), "Online"));
        // Only the year is checked, so any date format passes.
        assertTrue(value(card(activity), "Registered").contains("2024"));
        assertEquals("3", value(card(activity), "Posts"));
        assertEquals("1", value(card(activity), "Followers"));
        // The shortened value keeps the first 19 characters and adds "...", 22 in all. Tapping the
        // row below toasts the full text.
        assertEquals("Mutovsko, by the ol...", value(card(activity), "Location"));
        row(card(activity), "Location").performClick();
        assertEquals("Mutovsko, by the old water mill", ShadowToast.getTextOfLatestToast());

        // The server data is changed in place, so the refresh must fetch again rather than reuse
        // the first answer.
        server.data.getJSONArray("users").getJSONObject(0).put("displayName", "Ann W.");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> texts(card(activity)).get(0).equals("Ann W."));
    }

    @Test
    public void profileByIdLeavesOutMissingFields() throws Exception {
        ForumProfileActivity activity = profile("ARG_USER_ID", "2");
        // Looked up by id, Bob has no last activity and no location, so those rows are left out
        // rather than shown empty.
        assertEquals(Arrays.asList("Bob Stone", "Online", "Registered", "Posts", "Following", "Followers"),
                texts(card(activity)));
        assertEquals("Yes", value(card(activity), "Online"));
        // Index 2 has to be cid for this test. Without a display name, the card header falls back
        // to "Info".
        server.data.getJSONArray("users").getJSONObject(2).remove("displayName");
        ForumProfileActivity cid = profile("ARG_USER_NAME", "cid");
        assertEquals(Arrays.asList("Info", "Online", "Posts"), texts(card(cid)));
        assertTrue(topics(cid, 1).isEmpty());
        // cid started no topics, so tab 1 gets an empty list and the topics_empty view is shown.
        assertEquals(View.VISIBLE, cid.findViewById(R.id.topics_empty).getVisibility());
    }

    @Test
    public void ownProfileLogsInWithStoredCredentials() throws Exception {
        Forum forum = app.forumManager.getForum(1);
        // The credentials are stored for forum 1, the module the intent names, before the activity
        // starts. With no user extra, the screen signs in with them.
        app.preferences.setForumUserName(forum, "ann");
        app.preferences.setForumPassword(forum, "secret1");
        ForumProfileActivity activity = profile(null, null);
        assertEquals("Ann Walker", texts(card(activity)).get(0));
        // Viewed by name in another test, Ann shows "No". This "Yes" therefore comes from her own
        // sign-in.
        assertEquals("Yes", value(card(activity), "Online"));
        assertEquals(Arrays.asList("Welcome to the forum", "Lost keys near the church"), topics(activity, 1));
    }

    @Test
    public void unknownUserShowsEmptyViewAndServerMessage() throws Exception {
        // zed is no user. The server's failure message is toasted word for word, and the empty
        // view replaces the card.
        ForumProfileActivity activity = profile("ARG_USER_NAME", "zed");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, card(activity).getVisibility());
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
    }
}
