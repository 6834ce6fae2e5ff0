/*
 * Opens the profile tabs fragment as the whole screen, with the intent extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.forum.account.ProfileTabsFragment;

public final class ForumProfileActivity extends ForumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(new ProfileTabsFragment(), savedInstanceState);
    }
}
