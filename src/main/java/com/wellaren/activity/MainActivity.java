/*
 * Shows a forum account fragment, for the module id in the app settings, as the launcher's whole
 * content. One step, showAccount, runs on a fresh start, on return from the sign-in or sign-up
 * request codes, and from the public onSignedOut hook. Each time it replaces the fragment with a
 * new one.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.helpers.ThemeUtils;

/**
 * The launcher: the account screen of the forum module named in the settings.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // built only on a fresh start.
        if (savedInstanceState == null) {
            showAccount();
        }
    }

    /** Back from sign-in (3) or sign-up (7): the account screen loads again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 7) {
            showAccount();
        }
    }

    public void onSignedOut() {
        showAccount();
    }

    private void showAccount() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
