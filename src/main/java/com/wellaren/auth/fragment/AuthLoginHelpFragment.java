/*
 * Shows a help screen with a logo, instruction text, an email field and a submit button,
 * configured from the bundle passed to newInstance. onAttach binds the hosting activity as both
 * the loading listener and the help listener, so it must run before a click can reach either one.
 * Each click on submit goes to onClick, which either checks the email and starts loading or
 * notifies the activity, depending on helpSent.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;

import echomutovsko.online.R;

/**
 * Activities that use this fragment must implement
 * {@link AuthOnLoginHelpSuccessListener}.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * A listener interface for the login help flow. This should be
     * implemented by Activities that use this Fragment.
     */
    public interface AuthOnLoginHelpSuccessListener {
        /**
         * Called when the submit button is pressed after help has been sent.
         */
        void onHelpSucceeded();
    }

    private AuthOnLoginHelpSuccessListener listener;
    private AuthConfig authParams;

    private EditText emailInput;
    private Button submitButton;
    private TextView instructionsText;
    /**
     * Starts false in every new instance and alone picks which branch onClick takes.
     */
    private boolean helpSent = false;

    /**
     * The arguments set here are read back in onCreateView through AuthConfig.fromArguments.
     */
    public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
        AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
        fragment.setArguments(configOptions);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        authParams = AuthConfig.fromArguments(getArguments(), getActivity());

        View v = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);

        // Grab views
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        // The logo view and the logo resource are both optional; if either is missing, the image
        // is left as the layout defines it.
        if (appLogo != null && authParams.logoResId != null) {
            appLogo.setImageResource(authParams.logoResId);
        }
        // Unlike the logo, the submit button is required: if the layout lacks it, this call throws
        // a NullPointerException.
        submitButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each check throws IllegalArgumentException on a mismatch. The loading-listener check
        // runs first, so a host lacking both interfaces reports that one.
        if (activity instanceof AuthOnLoadingListener) {
            onLoadingListener = (AuthOnLoadingListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        if (activity instanceof AuthOnLoginHelpSuccessListener) {
            listener = (AuthOnLoginHelpSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (!helpSent) {
            String email = emailInput.getText().toString();

            // Only an empty field is rejected, with a toast. Any other text, even a single space,
            // passes and starts loading.
            if (email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                loadingStart();
            }
        } else {
            listener.onHelpSucceeded();
        }
    }
}
