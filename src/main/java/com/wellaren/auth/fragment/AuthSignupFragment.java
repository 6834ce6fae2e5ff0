package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;

import echomutovsko.online.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Create a new instance of the sign up Authfragment and prefill the username and password
     * input fields if it's already been entered in by the user.
     *
     * @param configOptions  App's Authentication configuration.
     * @param username       String to prefill the username input field
     * @param password       String to prefill the password input field
     * @return               Instance of the signup fragment
     */
    public static AuthSignupFragment newInstance(Bundle configOptions, String username, String password) {
        AuthSignupFragment signupFragment = new AuthSignupFragment();
        // Put the username and password into the options bundle for the signup fragment (we want it pre-populated)
        Bundle args = new Bundle(configOptions);
        // args is a copy of configOptions, so these keys land only in this fragment's arguments;
        // onCreateView reads back the same key strings.
        args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
        signupFragment.setArguments(args);
        return signupFragment;
    }

    // Minimum password length - default to 6 characters unless the user
    // specifies something different in the configuration
    private int minPasswordLength;

    // All of the sign up specific views
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;

    private AuthOnLoginSuccessListener loginSuccessListener;

    /**
     * The auth configuration parameters for this login.
     */
    AuthConfig authParams;

    /**
     * The username and password fields are required in the layout. The email and name fields are
     * optional and are null-checked wherever they are used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Grab all of the views
        Bundle args = getArguments();
        authParams = AuthConfig.fromArguments(args, getActivity());
        // Defaults to 6 when the config gives none. A configured value of 0 or less means the
        // length check never triggers.
        minPasswordLength = 6;
        if (authParams.minPasswordLength != null) {
            minPasswordLength = authParams.minPasswordLength;
        }
        String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);

        // A null username or password from newInstance leaves the field empty.
        usernameInput.setText(username);
        passwordInput.setText(password);

        // Configure the logo
        if (appLogo != null && authParams.logoResId != null) {
            appLogo.setImageResource(authParams.logoResId);
        }
        // Configure layouts for password and email and emptiness
        if (authParams.usernameIsEmail()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // When the username is the email, the separate email field is hidden and onClick takes
            // the email from the username.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }
        // Set up submit button
        if (authParams.createAccountText != null) {
            createAccountButton.setText(authParams.createAccountText);
        }
        createAccountButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // When the given activity is attached, ensure that it implements the proper callback
        // If incorrectly implemented, throw an exception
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
     * The checks run in order and only the first failure is toasted: username, password, length,
     * confirmation, match, email, name.
     */
    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String email = null;
        if (authParams.usernameIsEmail()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }
        
        // Format and display the username/password errors if we have any
        if (username.length() == 0) {
            if (authParams.usernameIsEmail()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // minPasswordLength is both the plural quantity and the format argument, e.g. 6
            // selects the plural form for 6 and fills in "6".
            showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // The mismatched confirmation text is selected and focused so typing replaces it.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }

}
