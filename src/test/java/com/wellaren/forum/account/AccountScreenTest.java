/*
 * Robolectric tests of the account and forum cards, shown by the main screen and by another host.
 * They check which rows appear when signed in or out, which screens, extras and request codes
 * their taps start, and the sign-in, sign-out and refresh flows. They also check the search menu
 * item. Credentials are seeded through app.preferences for forum 1, and forum flags are changed by
 * editing the stub server's data before launch.
 */
package com.wellaren.forum.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.Forum;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import echomutovsko.online.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreenTest extends AppTestBase {

    private MainActivity main(String name, String password) throws Exception {
        // Credentials are stored before the activity starts, so the first load already sees them;
        // null name and password mean signed out.
        Forum forum = app.forumManager.getForum(1);
        app.preferences.setForumUserName(forum, name);
        app.preferences.setForumPassword(forum, password);
        final MainActivity activity = start(MainActivity.class, null);
        // Waiting for the account card to become visible lets its loading finish before any
        // assertion reads its rows.
        waitUntil(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<String> account(Activity activity) {
        return texts(activity.findViewById(R.id.card_account));
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        // The account fragment fills the activity's content view; the cast fails if a different
        // fragment is there.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Intent tap(Activity activity, int card, String label) {
        row(activity.findViewById(card), label).performClick();
        // getNextStartedActivity removes and returns the oldest unread start, so each tap is read
        // right after it.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutCardsShowSignInAndStatistics() throws Exception {
        MainActivity activity = main(null, null);
        // Signed out, the account card offers Sign in and Sign up, the forum card shows People and
        // Statistics, and search is hidden.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(activity));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        assertFalse(fragment(activity).searchItem.isVisible());
    }

    @Test
    public void forumFlagsHideSignUpAndPeople() throws Exception {
        // The flags are the strings "0" and "1": allowRegistration "0" removes Sign up, and
        // restricted "1" removes People.
        server.data.getJSONObject("forum").put("allowRegistration", "0").put("restricted", "1");
        MainActivity activity = main(null, null);
        assertEquals(Arrays.asList("Account", "Sign in"), account(activity));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void storedCredentialsShowSignedInRowsThatOpenTheirScreens() throws Exception {
        MainActivity activity = main("ann", "secret1");
        // Signed in, the card's first label is the user name in place of the Account title.
        assertEquals(Arrays.asList("ann", "Messages", "Profile", "Sign out"), account(activity));
        Intent profile = tap(activity, R.id.card_account, "Profile");
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Forum 1's module id and the user's id, as a string, travel as extras; the 0 default
        // would expose a missing module id.
        assertEquals(1, profile.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertEquals(ForumMessageActivity.class.getName(), tap(activity, R.id.card_account, "Messages").getComponent().getClassName());
        assertEquals(ForumPeopleActivity.class.getName(), tap(activity, R.id.card_forum, "People").getComponent().getClassName());
        Intent statistics = tap(activity, R.id.card_forum, "Statistics");
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1, statistics.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signUpStartsForResultSeven() throws Exception {
        MainActivity activity = main(null, null);
        row(activity.findViewById(R.id.card_account), "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        // Sign up starts for result with request code 7; Sign in uses 3, as the next test shows.
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
    }

    @Test
    public void signInScreenStoresCredentialsAndTheCardSignsIn() throws Exception {
        final MainActivity main = main(null, null);
        row(main.findViewById(R.id.card_account), "Sign in").performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);
        // The sign-in screen is started by hand from the captured intent, because Robolectric only
        // records the start.
        final ForumSignInActivity screen = start(ForumSignInActivity.class, signIn.intent);
        screen.findViewById(R.id.sign_in_button).performClick();
        // Empty fields are rejected at once with this toast.
        assertEquals("Enter your user name and password", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.sign_in_name)).setText("ann");
        ((EditText) screen.findViewById(R.id.sign_in_password)).setText("wrong");
        screen.findViewById(R.id.sign_in_button).performClick();
        // A wrong password comes back from the stub server as this toast, and the screen stays
        // open.
        waitUntil(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.sign_in_password)).setText("secret1");
        screen.findViewById(R.id.sign_in_button).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Success stores the password for forum 1 and returns RESULT_OK.
        assertEquals("secret1", app.preferences.getForumPassword(app.forumManager.getForum(1)));

        // receiveResult pairs the result with the captured intent's request code 3, so the card
        // reloads and shows the signed-in rows.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        waitUntil(() -> account(main).contains("Sign out"));
        assertEquals("ann", account(main).get(0));
    }

    @Test
    public void signOutAsksThenClearsUserAndCredentials() throws Exception {
        final MainActivity activity = main("ann", "secret1");
        row(activity.findViewById(R.id.card_account), "Sign out").performClick();
        // The negative button dismisses the dialog and leaves the user signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ann", account(activity).get(0));

        row(activity.findViewById(R.id.card_account), "Sign out").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
        // The positive button clears the user name, the session and its cookies, and the card goes
        // back to its signed-out rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> account(activity).equals(Arrays.asList("Account", "Sign in", "Sign up")));
        assertNull(app.preferences.getForumUserName(app.forumManager.getForum(1)));
        assertNull(app.forumManager.session);
        assertNull(app.forumManager.sessionCookies);
    }

    @Test
    public void signOutInAnotherHostClearsCredentials() throws Exception {
        Forum forum = app.forumManager.getForum(1);
        app.preferences.setForumUserName(forum, "ann");
        app.preferences.setForumPassword(forum, "secret1");
        final ForumPeopleActivity host = start(ForumPeopleActivity.class, new Intent(app, ForumPeopleActivity.class));
        // The same fragment is hosted by the people screen, with the module id set by hand, to
        // show that sign-out works outside the main screen.
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putLong("ARG_MODULE_ID", 1);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        waitUntil(() -> account(host).contains("Sign out"));
        row(host.findViewById(R.id.card_account), "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.preferences.getForumUserName(forum) == null);
    }

    @Test
    public void searchShowsForSignedInUserAndOpensSearchScreen() throws Exception {
        MainActivity activity = main("ann", "secret1");
        ForumAccountFragment fragment = fragment(activity);
        assertTrue(fragment.searchItem.isVisible());
        // Submitting the query opens the search screen with the query and module id, then
        // collapses the action view.
        fragment.searchItem.expandActionView();
        ((SearchView) fragment.searchItem.getActionView()).setQuery("market", true);
        Intent search = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("market", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(fragment.searchItem.isActionViewExpanded());
    }

    @Test
    public void guestSearchFlagShowsSearch() throws Exception {
        // allowGuestSearch "1" makes search visible even when no one is signed in.
        server.data.getJSONObject("forum").put("allowGuestSearch", "1");
        assertTrue(fragment(main(null, null)).searchItem.isVisible());
    }

    @Test
    public void refreshAndResult111LoadTheAccountAgain() throws Exception {
        final MainActivity activity = main(null, null);
        Forum forum = app.forumManager.getForum(1);
        // These credentials are stored after launch, so the card stays signed out until the
        // refresh menu item loads it again.
        app.preferences.setForumUserName(forum, "ann");
        app.preferences.setForumPassword(forum, "secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> account(activity).contains("Sign out"));
        // The in-memory user, session and cookies are cleared and a wrong password is stored, so
        // the reload that result code 111 triggers fails to sign in and Sign in returns.
        forum.user = null;
        app.forumManager.session = null;
        app.forumManager.sessionCookies = null;
        app.preferences.setForumPassword(forum, "wrong");
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        waitUntil(() -> account(activity).contains("Sign in"));
    }

    @Test
    public void otherForumScreensOpenForTheirModule() {
        List<Class<? extends Activity>> screens = Arrays.asList(ForumMessageActivity.class, ForumConversationActivity.class,
                ForumPeopleActivity.class, ForumSearchActivity.class, ForumSignUpActivity.class);
        List<String> titles = Arrays.asList("Messages", "Conversations", "People", "Search", "Sign up");
        for (int i = 0; i < screens.size(); i++) {
            // Each forum screen gets module 1 as a long extra; only each screen's title is
            // checked.
            Intent intent = new Intent(app, screens.get(i)).putExtra("ARG_MODULE_ID", 1L);
            assertEquals(titles.get(i), start(screens.get(i), intent).getTitle().toString());
        }
    }
}
