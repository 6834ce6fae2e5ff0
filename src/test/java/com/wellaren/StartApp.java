/*
 * Manual smoke run: launches the main screen with no intent, waits until the forum card is
 * visible, then prints the screen title and the title and row labels of the account and forum
 * cards to standard output.
 */
package com.wellaren;

import android.view.View;

import com.wellaren.activity.MainActivity;

import org.junit.Test;

import echomutovsko.online.R;

/**
 * Starts the app as its launcher does, against the stub forum server, and prints what the screen
 * shows. Run it with the README's start command; the test run leaves it out.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        System.out.println("== " + activity.getTitle());
        System.out.println("Account card: " + texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card:   " + texts(activity.findViewById(R.id.card_forum)));
    }
}
