/*
 * Shared Robolectric base for the tests. Each test gets a new stub forum server and the
 * application object. Activities are launched through start so that stopServer can tear them down,
 * and waitUntil polls while background work posts its results to the main looper. The view helpers
 * read cards by the ids of header titles, row labels and row values.
 */
package com.wellaren;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import echomutovsko.online.R;
import stubserver.ForumServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub forum server for each test and ends the activities a test started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ForumServer server;
    protected ApplicationContext app;
    /**
     * Every controller built by start is kept here, so stopServer can drive each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(ForumServer.DEFAULT_PORT);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            // Activities are torn down in the order they were started, before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views can be queried as soon as this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now; once it passes, the assertTrue below fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs the callbacks that background tasks post there; without
            // it, onPostExecute would never run during the test.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition that is already true
            // returns even when the time is up.
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets the worker thread make progress between idles.
            Thread.sleep(20);
        }
    }

    /** The card title and row labels of a card view, in order. */
    protected static List<String> texts(View card) {
        List<String> texts = new ArrayList<>();
        collect(card, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A matched title or label is not searched further; other groups are walked depth first,
        // so the texts come out in layout order.
        if (view.getId() == R.id.card_header_title || view.getId() == R.id.row_label) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The value shown in the row with that label. */
    protected static String value(View card, String label) {
        // Looks up row_value inside the row found by its label, not anywhere in the card.
        return ((TextView) row(card, label).findViewById(R.id.row_value)).getText().toString();
    }

    protected static View row(View card, String label) {
        // Only direct children of the card count as rows, but each child's whole subtree is
        // searched for a row_label.
        ViewGroup group = (ViewGroup) card;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView rowLabel = (TextView) group.getChildAt(i).findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
                return group.getChildAt(i);
            }
        }
        // The error lists the labels that were present, to show what the card held instead.
        throw new AssertionError("no row " + label + " in " + texts(card));
    }
}
