/*
 * Robolectric tests of the sign-in screens. They cover which provider buttons the login screen
 * shows for the intent's AuthConfig extras, and Google sign-in against the stub server through the
 * shadow AccountManager. They also cover the resolution flow that adds an account, and the field
 * checks of the login-help and sign-up fragments. Most checks read the latest toast, because the
 * screens report their outcomes that way.
 */
package com.wellaren.activity.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.AppTestBase;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import echomutovsko.online.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthScreensTest extends AppTestBase {
    /**
     * The tests store the fake token under this scope; the success tests rely on the activity
     * finding it there.
     */
    private static final String SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    private AuthActivity auth(Intent intent) {
        // A null intent falls back to a plain one with no AuthConfig extras, so the screen runs
        // with its defaults.
        return start(AuthActivity.class, intent != null ? intent : new Intent(app, AuthActivity.class));
    }

    private Account googleAccount(String token) {
        Account account = new Account("ann@example.com", "com.google");
        // Registers the account with the shadow account manager, then stores the token that
        // sign-in will read for SCOPE.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, SCOPE, token);
        return account;
    }

    private static AuthActivity show(AuthActivity activity, Fragment fragment) {
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static String click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The latest toast is the click's only if the click showed one; otherwise it is whichever
        // toast came before.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void loginScreenShowsLogoAndTheConfiguredButtons() {
        AuthActivity activity = auth(null);
        ImageView logo = (ImageView) activity.findViewById(R.id.app_logo);
        // The logo is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        Button google = (Button) activity.findViewById(R.id.google_login);
        assertEquals(View.VISIBLE, google.getVisibility());
        assertEquals("Sign in with Google", google.getText().toString());
        // With default extras, only Google is shown, with its stock text; Facebook and the plain
        // login button stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());

        // These extras turn Google off and Twitter on with custom text; auth_login stays GONE even
        // with LOGIN_ENABLED set to true.
        activity = auth(new Intent(app, AuthActivity.class).putExtra(AuthConfig.GOOGLE_ENABLED, false)
                .putExtra(AuthConfig.TWITTER_ENABLED, true).putExtra(AuthConfig.TWITTER_TEXT, "Tweet in")
                .putExtra(AuthConfig.LOGIN_ENABLED, true));
        assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals("Tweet in", ((Button) activity.findViewById(R.id.twitter_login)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.twitter_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
    }

    @Test
    public void googleSignInKeepsTheSessionAndCloses() throws Exception {
        // A non-empty token that the stub login service accepts, which ends in status SUCCESS and
        // a stored session.
        googleAccount("token-1");
        final AuthActivity activity = auth(null);
        activity.findViewById(R.id.google_login).performClick();
        // Finishing marks the end of sign-in: the request runs in the background and its result is
        // handled on the main thread.
        waitUntil(activity::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.loginSession.session);
    }

    @Test
    public void refusedTokenShowsStatusThenFailed() throws Exception {
        // An empty token makes the stub reply INVALID_TOKEN; that status is toasted first and the
        // final toast is "failed".
        googleAccount("");
        final AuthActivity activity = auth(null);
        activity.findViewById(R.id.google_login).performClick();
        waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("INVALID_TOKEN"));
        assertFalse(activity.isFinishing());
        assertNull(app.loginSession.session);
    }

    @Test
    public void unreachableLoginServiceShowsFailed() throws Exception {
        googleAccount("token-1");
        // With the server stopped before the click, the request fails and only the "failed" toast
        // appears, as the count of 1 shows.
        server.stop();
        final AuthActivity activity = auth(null);
        activity.findViewById(R.id.google_login).performClick();
        waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAccountTheResolutionAddsOneAndItsResultReconnects() throws Exception {
        // With no account added, the click starts a resolution for result with request code 0,
        // which opens the system add-account screen.
        final AuthActivity activity = auth(null);
        activity.findViewById(R.id.google_login).performClick();
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(app).getNextStartedActivity().getAction());

        // The account is added before the result arrives, so the reconnect after RESULT_OK finds
        // the token and sign-in completes.
        googleAccount("token-1");
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        waitUntil(activity::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledResolutionIsNotStartedAgain() throws Exception {
        final AuthActivity activity = auth(null);
        activity.findViewById(R.id.google_login).performClick();
        // getNextStartedActivity removes the add-account start it returns, so the later check sees
        // only starts made after the cancellation.
        waitUntil(() -> shadowOf(app).getNextStartedActivity() != null);
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        // After RESULT_CANCELED and an idle looper, no further activity has been started, so the
        // resolution is not retried.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginHelpAsksForEmailThenStartsLoading() {
        // Replaces the login screen's content with the help fragment, built with empty options.
        AuthActivity activity = show(auth(null), AuthLoginHelpFragment.newInstance(new Bundle()));
        // An empty email is rejected with a toast and nothing loads.
        assertEquals("Please enter your email", click(activity, R.id.login_help_submit));
        type(activity, R.id.login_help_email_input, "ann@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        // With an email entered, the request starts, shown by a visible progress dialog; the test
        // does not wait for it to end.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signUpChecksEachFieldInOrder() {
        Bundle options = new Bundle();
        // Sets a minimum length of 8 and custom button text; the prefilled password secret1 has 7
        // characters, so the first failure is about length.
        options.putInt(AuthConfig.MIN_PASSWORD_LENGTH, 8);
        options.putString(AuthConfig.CREATE_ACCOUNT_TEXT, "Join");
        AuthActivity activity = show(auth(null), AuthSignupFragment.newInstance(options, "ann", "secret1"));
        assertEquals("ann", ((EditText) activity.findViewById(R.id.signup_username_input)).getText().toString());
        assertEquals("Join", ((Button) activity.findViewById(R.id.create_account)).getText().toString());
        assertEquals("The password must be at least 8 characters long", click(activity, R.id.create_account));
        type(activity, R.id.signup_password_input, "secret12");
        assertEquals("Please enter your password again", click(activity, R.id.create_account));
        type(activity, R.id.signup_confirm_password_input, "secret13");
        assertEquals("Your passwords do not match", click(activity, R.id.create_account));
        EditText confirm = (EditText) activity.findViewById(R.id.signup_confirm_password_input);
        // After a mismatch, the confirm field takes focus with its whole text selected: 8
        // characters, the length of secret13.
        assertTrue(confirm.hasFocus());
        assertEquals(8, confirm.getSelectionEnd() - confirm.getSelectionStart());
        type(activity, R.id.signup_confirm_password_input, "secret12");
        assertEquals("Please enter your email", click(activity, R.id.create_account));
        type(activity, R.id.signup_email_input, "ann@example.com");
        assertEquals("Please enter your name", click(activity, R.id.create_account));
        // An emptied password gives the empty-password message, not the length one, so emptiness
        // is checked first; an emptied username then outranks that too.
        type(activity, R.id.signup_password_input, "");
        assertEquals("Please enter a password", click(activity, R.id.create_account));
        type(activity, R.id.signup_username_input, "");
        assertEquals("Please enter a username", click(activity, R.id.create_account));
    }

    @Test
    public void signUpWithEmailAsUsernameAndDefaultLength() {
        Bundle options = new Bundle();
        options.putBoolean(AuthConfig.USERNAME_IS_EMAIL, true);
        // With USERNAME_IS_EMAIL set, the email field is hidden and the username must hold the
        // email; without MIN_PASSWORD_LENGTH the minimum is 6, so abc (3 characters) fails.
        AuthActivity activity = show(auth(null), AuthSignupFragment.newInstance(options, "", "abc"));
        assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
        // An empty username gives the email prompt, because the username stands in for the email
        // here.
        assertEquals("Please enter your email", click(activity, R.id.create_account));
        type(activity, R.id.signup_username_input, "ann@example.com");
        assertEquals("The password must be at least 6 characters long", click(activity, R.id.create_account));
    }
}
