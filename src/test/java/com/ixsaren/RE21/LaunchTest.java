/*
 * Checks that the launch screen reaches the menu once a version record exists in Firestore. It
 * also checks the application's music player, which starts playing and looping. Pausing a screen
 * without music leaves the player running. Pausing the rules screen stops it after a short delay,
 * and resuming that screen starts it again.
 */
package com.ixsaren.RE21;

import android.app.Activity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixsaren.RE21.GameProcess.BuybackActivity;
import com.ixsaren.RE21.Menu.MenuActivity;
import com.ixsaren.RE21.Menu.NoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestCase {

    @Test
    public void launchReachesTheMenu() {
        // The record is written before the launch screen is built, so it is already there when
        // that screen starts.
        FirebaseFirestore.getInstance().collection("game").document("version").set(Collections.singletonMap("number", 66));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        runFor(2000);
        assertEquals(MenuActivity.class, follow(launch).getClass());
    }

    @Test
    public void musicLoopsAndPausesOnlyWithScreensThatOwnIt() {
        BWTApplication app = (BWTApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.mp.isPlaying());
        assertTrue(app.mp.isLooping());

        ActivityController<BuybackActivity> noMusic = Robolectric.buildActivity(BuybackActivity.class).setup();
        noMusic.pause();
        runFor(300);
        // Still playing 300 ms after BuybackActivity pauses, so that screen never stops the music.
        assertTrue(app.mp.isPlaying());

        ActivityController<NoteActivity> music = Robolectric.buildActivity(NoteActivity.class).setup();
        music.pause();
        runFor(100);
        // Still playing 100 ms after the pause: the stop is delayed, not immediate.
        assertTrue(app.mp.isPlaying());
        runFor(200);
        // By 300 ms after the pause the music has stopped.
        assertFalse(app.mp.isPlaying());
        music.resume();
        assertTrue(app.mp.isPlaying());
    }
}
