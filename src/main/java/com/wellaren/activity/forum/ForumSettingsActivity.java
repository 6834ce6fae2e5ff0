/*
 * Opens the forum settings fragment as the whole screen, with the intent extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.forum.account.ForumSettingsFragment;

public final class ForumSettingsActivity extends ForumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(new ForumSettingsFragment(), savedInstanceState);
    }
}
