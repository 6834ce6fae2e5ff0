/*
 * Colours an activity's action bar from the app settings. Both casts require the activity to be an
 * AppCompatActivity and its application to be an ApplicationContext.
 */
package com.wellaren.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Colours the activity's action bar with the settings' ActionBarBgColor. */
    public static void applyTheme(Activity activity) {
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // An activity without an action bar is left alone.
        if (actionBar != null) {
            // parseColor throws IllegalArgumentException on an unknown colour string, so a bad
            // setting stops the calling onCreate.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
        }
    }
}
