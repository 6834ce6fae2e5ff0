/*
 * Collects the auth options into one bundle and gives it to a new login fragment. Manifest
 * meta-data goes in first and the intent extras are put over it, so an extra wins when both use
 * the same key. The fragments report back through the listener interfaces: a loading start shows a
 * blocking progress dialog, a help success dismisses it and brings back the login screen, and a
 * cancel closes the activity. Every activity result is forwarded on the default EventBus, so what
 * a result means is decided by its subscribers.
 */
package com.wellaren.activity.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.data.LoginEvent;
import com.wellaren.util.ErrorLogger;

import echomutovsko.online.R;

import de.greenrobot.event.EventBus;

/**
 * Hosts the auth fragments, starting with the login screen. Their options are this activity's
 * manifest meta-data, overridden by the intent's extras. Activity results, such as the Google
 * sign-in resolution's, are posted as LoginEvents.
 */
public final class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthOnLoginListener,
        AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthOnLoginHelpSuccessListener {
    private Bundle options;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new Bundle();
        try {
            // A missing component is only logged, and the options then hold just the extras.
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                options.putAll(metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e);
        }
        if (getIntent().getExtras() != null) {
            options.putAll(getIntent().getExtras());
        }
        // On recreation the restored fragment stays, and only a fresh start builds the login
        // screen.
        if (savedInstanceState == null) {
            showLogin();
        }
    }

    private void showLogin() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AuthLoginFragment.newInstance(options)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
    }

    @Override
    public void onLoadingStart() {
        // The four-argument show makes the dialog indeterminate and not cancelable, so the back
        // key does not dismiss it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.auth_loading), true);
    }

    @Override
    public void onHelpSucceeded() {
        // The null check covers a help success that arrives when no loading was started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showLogin();
    }

    @Override
    public void onLoginCancelled() {
        finish();
    }

    /** The username/password form stays off (AuthLoginFragment turns it off), so no request comes. */
    @Override
    public void onLoginRequested(String username, String password) {
    }
}
