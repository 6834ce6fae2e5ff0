/*
 * Gives the forum screens one shared start. Subclasses call super.onCreate, which colours the
 * action bar, and then hand a new fragment to show.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helpers.ThemeUtils;

/**
 * Base of the forum screens: applies the theme, and shows a screen's fragment with the intent's
 * extras (ARG_MODULE_ID and the like) as its arguments.
 */
public class ForumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
    }

    protected final void show(Fragment fragment, Bundle savedInstanceState) {
        // After recreation the fragment manager has already restored the fragment, so the one
        // passed in is dropped; adding it as well would stack a second copy.
        if (savedInstanceState == null) {
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
