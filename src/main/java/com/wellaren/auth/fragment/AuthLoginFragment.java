package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LoginEvent;
import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import echomutovsko.online.R;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Fragment that handles the main login screen and functionality.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    /**
     * Background task that fetches a Google ID token for the signed-in account
     * and sends it to the login service.
     */
    private final class GoogleLoginTask extends BackgroundTask {
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String androidClientId = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";
        private LoginResult loginResult;

        /**
         * Runs on the main thread after doInBackground. loginResult stays null if the person was
         * null or any step of the request threw; reading its status then throws, and the catch
         * shows "failed".
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                // The raw status is toasted before the check, so a non-SUCCESS status shows two
                // toasts.
                Toast.makeText(getActivity(), loginResult.status, Toast.LENGTH_LONG).show();
                // Exact, case-sensitive match; any other status is treated as a failed login.
                if (loginResult.status.equals("SUCCESS")) {

                    // The session goes onto the application context, which outlives this activity,
                    // before finish() closes it.
                    appContext.loginSession.session = loginResult.session;
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ane) {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The returned token is not read by onPostExecute, which works only from loginResult.
         */
        @Override
        protected Object doInBackground() {
            return fetchIdToken();
        }

        /**
         * Runs off the main thread. Returns null when no profile is loaded, "" when getToken
         * throws, and otherwise the token, even if the login call itself failed.
         */
        private String fetchIdToken() {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (currentPerson == null) {
                return null;
            }

            String displayName = currentPerson.getDisplayName();
            // email and accountName come from the same call, so the request's email is the account
            // name.
            String email = Plus.AccountApi.getAccountName(googleApiClient);

            String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            // "com.google" is the Google account type that GoogleAuthUtil expects.
            Account account = new Account(accountName, "com.google");

            // The "audience:server:client_id:" prefix asks for an ID token issued to the server
            // client, not an OAuth access token.
            String scopes = "audience:server:client_id:" + serverClientId;
            String idToken = "";
            // getToken blocks on the network and refuses to run on the main thread, which is why
            // this runs in doInBackground.
            try {
                // Retrieve ID token
                idToken = GoogleAuthUtil.getToken(getActivity(), account, scopes);

                LoginRequest lr = new LoginRequest();
                lr.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                lr.provider = "GOOGLE";
                lr.idToken = idToken;
                lr.name = displayName;
                lr.email = email;
                lr.clientId = androidClientId;

                // This is a synchronous call; if it throws, loginResult keeps its previous value,
                // null on a fresh task.
                loginResult = appContext.loginSession.loginService.login(lr);
            } catch (IOException e) {
                Log.e("AuthLogin","Error retrieving ID token.",e);
            } catch (GoogleAuthException e) {
                Log.e("AuthLogin", "Error retrieving ID token.", e);
            } catch (Exception exception) {
                Log.e("AuthLogin", "Error retrieving ID token.", exception);
            }
            return idToken;
        }
    }
    /* Client used to interact with Google APIs. */
    GoogleApiClient googleApiClient;

    /* Is there a ConnectionResult resolution in progress? */
    private boolean resolvingError;

    /**
     * A flag to show that an authentication request is in progress.
     */
    boolean authInProgress;
    private ApplicationContext appContext;

    // The layout for this fragment
    private View loginContainer;
    // Username text input view
    EditText usernameInput;
    // Password text input view
    EditText passwordInput;
    // Help button
    private TextView helpButton;
    // Login button
    private Button loginButton;
    // Sign up button
    private Button signupButton;
    // Facebook login button
    private Button facebookButton;
    // Twitter login button
    private Button twitterButton;
    // Google login button
    private Button googleButton;

    /**
     * A reference to the Activity this Fragment is attached to.
     */
    AuthOnLoginListener listener;
    private AuthOnLoginSuccessListener loginSuccessListener;
    AuthConfig authParams;

    /**
     * The bundle is read back by AuthConfig.fromArguments in onCreateView.
     */
    public static AuthLoginFragment newInstance(Bundle configOptions) {
        AuthLoginFragment loginFragment = new AuthLoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onResult(Result result) {
        
    }

    /**
     * A listener class that should be implemented by Activities that use the
     * AuthLoginFragment. These callbacks are used to alert the login Activity
     * about user initiated actions.
     */
    public interface AuthOnLoginListener {
        /**
         * Called when the cancel action has been selected by the user.
         */
        void onLoginCancelled();

        /**
         * Called when the login action has been selected by the user.
         */
        void onLoginRequested(String username, String password);
    }

    /**
     * The client is only built here. It connects when the Google button is clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // The check keeps a second onCreate from registering twice; onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authParams = AuthConfig.fromArguments(getArguments(), getActivity());
        authParams.setUsernameIsEmail(false);
        authParams.setLoginEnabled(false);
        View v = inflater.inflate(R.layout.auth_login_fragment, container, false);

        // Grab views
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        loginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        helpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) v.findViewById(R.id.facebook_login);
        twitterButton = (Button) v.findViewById(R.id.twitter_login);
        googleButton = (Button) v.findViewById(R.id.google_login);

        // Configure the logo
        if (appLogo != null && authParams.logoResId != null) {
            appLogo.setImageResource(authParams.logoResId);
        }

        // Configure layouts for password and email
        boolean canBuildParseLogin = authParams.loginEnabled != null ? authParams.loginEnabled : false;
        // A null loginEnabled counts as false, so the username/password form stays hidden unless
        // it is explicitly enabled.
        if (canBuildParseLogin) {
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (helpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }

            // All five views are required; if any one is missing, the whole username/password form
            // stays disabled.
            boolean minLayout = (usernameInput != null && passwordInput != null && loginButton != null
                    && signupButton != null && helpButton != null);
            canBuildParseLogin = canBuildParseLogin && minLayout;

            if (!canBuildParseLogin) {
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        if (canBuildParseLogin) {
            loginContainer.setVisibility(View.VISIBLE);
            // Configure the username
            if (authParams.usernameIsEmail()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // Set login text if it's non-null
            if (authParams.loginButtonText != null) {
                loginButton.setText(authParams.loginButtonText);
            }
            // Set up the submit button click handler
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // Validate the log in data
                    if (username.length() == 0) {
                        if (authParams.usernameIsEmail()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            // Set signup text if it's non-null
            if (authParams.signupButtonText != null) {
                signupButton.setText(authParams.signupButtonText);

            }
            // Set up the signup button click handler
            signupButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            // Set help text if it's non-null
            if (authParams.helpButtonText != null) {
                helpButton.setText(authParams.helpButtonText);
            }
            // Set up the help button click handler
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        // Configure the facebook login button
        boolean canBuildFacebookLogin = authParams.facebookEnabled != null ? authParams.facebookEnabled : false;
        // A button is shown only when its config flag is true and the layout contains the button.
        // A null flag counts as false.
        if (canBuildFacebookLogin) {
            if (facebookButton == null) {
                getString(R.string.auth_login_warning_disabled_facebook_login);
                canBuildFacebookLogin = false;
            }
        }
        if (canBuildFacebookLogin) {
            facebookButton.setVisibility(View.VISIBLE);
            if (authParams.facebookText != null) {
                facebookButton.setText(authParams.facebookText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

        // Configure the twitter login button
        boolean canBuildTwitterLogin = authParams.twitterEnabled != null ? authParams.twitterEnabled : false;
        if (canBuildTwitterLogin) {
            if (twitterButton == null) {
                getString(R.string.auth_login_warning_disabled_twitter_login);
                canBuildTwitterLogin = false;
            }
        }
        if (canBuildTwitterLogin) {
            twitterButton.setVisibility(View.VISIBLE);
            if (authParams.twitterText != null) {
                twitterButton.setText(authParams.twitterText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Configure the google login button
        boolean canBuildGoogleLogin = authParams.googleEnabled != null ? authParams.googleEnabled : false;
        if (canBuildGoogleLogin) {
            if (googleButton == null) {
                getString(R.string.auth_login_warning_disabled_google_login);
                canBuildGoogleLogin = false;
            }
        }
        if (canBuildGoogleLogin) {
            googleButton.setVisibility(View.VISIBLE);
            if (authParams.googleText != null) {
                googleButton.setText(authParams.googleText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login task is started once the client has connected
                    authInProgress = true;
                    // connect() is asynchronous. Success arrives in onConnected and failure in
                    // onConnectionFailed.
                    googleApiClient.connect();
                }
            });
        }

        return v;
    }

    /**
     * All three interfaces are required. A missing one fails at attach time, before any callback
     * could be used.
     */
    @Override
    public void onAttach(Activity activity) {
        // When the given activity is attached, ensure that it implements the proper callback
        // If incorrectly implemented, throw an exception
        super.onAttach(activity);
        if (activity instanceof AuthOnLoginListener) {
            listener = (AuthOnLoginListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        if (activity instanceof AuthOnLoginSuccessListener) {
            loginSuccessListener = (AuthOnLoginSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        if (activity instanceof AuthOnLoadingListener) {
            onLoadingListener = (AuthOnLoadingListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
    }

    /**
     * Only the connection that a Google button click asked for starts a login task, once; later
     * reconnects from onConnectionSuspended start none.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
        if (!authInProgress) {
            return;
        }
        authInProgress = false;
        GoogleLoginTask task = new GoogleLoginTask();
        task.execute();
    }

    /**
     * A suspension triggers an immediate reconnect, which leads back to onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    /**
     * resolvingError allows only one resolution at a time. A failure without a resolution ends
     * the sign-in with "failed". The flag is cleared in onEventMainThread or when sending the
     * intent fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    // This is started on the activity, so its result goes to the activity's
                    // onActivityResult and not to this fragment.
                    getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    googleApiClient.connect();
                }
            } else {
                authInProgress = false;
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unregistering and disconnecting here pair with the registration and the client built in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Only type 0 is handled. A non-OK result clears authInProgress and ends the sign-in.
     * resolvingError is always cleared, and after an OK result a disconnected client is
     * reconnected, which starts the login task through onConnected.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.type == 0) {
            if (event.resultCode != Activity.RESULT_OK) {
                authInProgress = false;
            }

            resolvingError = false;
            if (authInProgress && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }
}
