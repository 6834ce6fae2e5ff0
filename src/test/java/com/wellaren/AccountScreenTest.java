package com.wellaren;

import android.view.View;

import com.wellaren.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import echomutovsko.online.R;

import static org.junit.Assert.assertEquals;

public class AccountScreenTest extends AppTestBase {

    private MainActivity main() throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        waitUntil(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void signedOutCardsShowSignInAndStatistics() throws Exception {
        MainActivity activity = main();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }
}
