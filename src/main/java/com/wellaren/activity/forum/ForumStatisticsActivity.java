/*
 * Opens a forum screen that hands a new ForumStatisticsFragment, with the saved state, to the
 * inherited show method.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.forum.account.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends ForumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(new ForumStatisticsFragment(), savedInstanceState);
    }
}
