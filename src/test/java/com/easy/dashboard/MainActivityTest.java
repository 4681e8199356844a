/*
 * Builds MainActivity through its whole setup and checks the default first screen: the action bar
 * reads Watch List and the content frame holds a WatchList fragment.
 */
package com.easy.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheWatchList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main thread during setup, so its results are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watch List", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WatchList);
    }
}
