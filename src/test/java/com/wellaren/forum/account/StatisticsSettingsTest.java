/*
 * Robolectric tests of two forum screens. The statistics screen shows counts that the server
 * derives from server.data; tests change that data, open the screen, wait for the card or the
 * empty view, and check rows, toasts and reloads. The settings screen keeps a signature preference
 * per module id in the default shared preferences; tests open it with or without a module id and
 * work the signature's edit dialog.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.wellaren.AppTestBase;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import echomutovsko.online.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsSettingsTest extends AppTestBase {

    private ForumStatisticsActivity statistics() throws Exception {
        final ForumStatisticsActivity activity = start(ForumStatisticsActivity.class,
                new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L));
        // Either view ends the wait, so a refused answer or an answer with no figures returns here
        // too.
        waitUntil(() -> card(activity).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View card(ForumStatisticsActivity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    @Test
    public void statisticsAreCountedGroupedAndReloaded() throws Exception {
        // 12345 guests make the values large enough to check grouping with thousands separators.
        server.data.getJSONObject("forum").put("guestsOnline", 12345);
        final ForumStatisticsActivity activity = statistics();
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online",
                "Guests online"), texts(card(activity)));
        assertEquals("7", value(card(activity), "Posts"));
        assertEquals("2", value(card(activity), "Active members"));
        // Online is members plus guests: 12,346 means one member counts as online on top of the
        // 12,345 guests.
        assertEquals("12,346", value(card(activity), "Online"));
        row(card(activity), "Guests online").performClick();
        // Tapping the Guests online row toasts the same grouped value.
        assertEquals("12,345", ShadowToast.getTextOfLatestToast());
        // Loading statistics also leaves the forum's name in the details of forum 1.
        assertEquals("Echo Forum", app.forumManager.getForum(1).details.getString("name"));

        // Marking the third user online must raise the total by one, to 12,347, after the refresh.
        server.data.getJSONArray("users").getJSONObject(2).put("online", true);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> value(card(activity), "Online").equals("12,347"));
        server.data.getJSONArray("topics").remove(2);
        // The content fragment reloads on onActivityResult with request code 111, even with result
        // code 0 (RESULT_CANCELED). The removed topic lowers Threads from 3 to 2.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        waitUntil(() -> value(card(activity), "Threads").equals("2"));
    }

    @Test
    public void refusedStatisticsShowEmptyViewAndMessage() throws Exception {
        // A restricted forum with nobody signed in is refused. The refusal's message is toasted
        // and the card stays hidden.
        server.data.getJSONObject("forum").put("restricted", "1");
        ForumStatisticsActivity activity = statistics();
        assertEquals(View.GONE, card(activity).getVisibility());
        assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFiguresShowEmptyViewWithoutMessage() throws Exception {
        // Without users or topics the answer holds no figures. The empty view shows, and since no
        // failure message comes, nothing is toasted.
        server.data.remove("users");
        server.data.remove("topics");
        ForumStatisticsActivity activity = statistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private ForumSettingsFragment settings(Intent intent) {
        ForumSettingsActivity activity = start(ForumSettingsActivity.class, intent);
        // The cast fails at once if the activity puts another fragment in android.R.id.content.
        return (ForumSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ForumSettingsFragment settings(long moduleId) {
        return settings(new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
    }

    private static EditTextPreference signature(ForumSettingsFragment fragment) {
        // The signature is taken to be the first preference on the screen.
        return (EditTextPreference) fragment.getPreferenceScreen().getPreference(0);
    }

    @Test
    public void signatureIsStoredPerModuleUnderThemedActionBar() {
        ForumSettingsFragment fragment = settings(7);
        View actionBar = fragment.getActivity().findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // ActionBarContainer keeps its background in the mBackground field, which is read here by
        // reflection.
        assertEquals(Color.parseColor("#1E5A8C"), ((ColorDrawable) ReflectionHelpers.getField(actionBar, "mBackground")).getColor());
        // Clicking row 0 opens the signature dialog. The text is then set and confirmed with the
        // positive button.
        fragment.getListView().performItemClick(null, 0, 0);
        EditTextPreference signature = signature(fragment);
        signature.getEditText().setText("Ann, module 7");
        ((AlertDialog) signature.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click finish before the stored value
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann, module 7",
                PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_7", null));
        assertEquals("Ann, module 7", signature(settings(7)).getText());
        // A fresh screen for module 7 reads the text back, while module 8 has none, so the value
        // is not shared between modules.
        assertNull(signature(settings(8)).getText());
    }

    @Test
    public void settingsWithoutModuleIdClose() {
        // Without ARG_MODULE_ID, even with another extra present, the activity finishes at once.
        assertTrue(settings(new Intent(app, ForumSettingsActivity.class).putExtra("ARG_USER_NAME", "ann"))
                .getActivity().isFinishing());
    }
}
