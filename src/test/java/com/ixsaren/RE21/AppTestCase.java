package com.ixsaren.RE21;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, set before the application is created: an ANDROID_ID and the media info
 * that lets MediaPlayer.create play the background music.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {

    public static final String DEVICE_ID = "device-1";

    @Before
    public void setUpDevice() {
        // Saves are kept under this id, so tests read and write them under DEVICE_ID.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The shadow MediaPlayer only plays sources it has info for: here a 60 000 ms track with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ixsaren.RE21/" + R.raw.bkgmusic),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With LazyApplication ON the application is built on first use; this builds it after the
        // device values above.
        RuntimeEnvironment.getApplication();
    }

    /** Lets background threads and the main looper run for about the given time. */
    public static void runFor(long millis) {
        // Each step sleeps 20 ms of real time for background threads and moves the main looper 50
        // ms, so 1000 ms is 20 steps.
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started.
        if (next == null) return null;
        try {
            // setup brings the screen up as the system would, through create, start and resume.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
