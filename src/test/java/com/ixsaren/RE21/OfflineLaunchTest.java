/*
 * Checks three offline launch paths: a first launch warns and closes with nothing saved, a later
 * launch goes to the menu, and a cached newer version opens the store page.
 */
package com.ixsaren.RE21;

import android.app.Activity;

import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch without internet. Runs in its own surefire execution, whose hosts file leaves google.com
 * out, so the network check fails as it does offline.
 */
public class OfflineLaunchTest extends AppTestCase {

    @Test
    public void firstLaunchOfflineClosesWithoutSaving() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        runFor(1000);
        assertEquals(launch.getString(R.string.firstlaunchconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(launch.isFinishing());
        // The toast comes first, and the activity closes only after the further wait, without
        // starting another screen.
        runFor(3000);
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertFalse(CloudTest.stored("new_users").exists());
        // The first-launch flag under key "66" still reads true, the default, so no completed
        // first launch was recorded.
        assertTrue(launch.getSharedPreferences("firstLaunch", Activity.MODE_PRIVATE).getBoolean("66", true));
    }

    @Test
    public void laterLaunchOfflineOpensTheMenu() {
        CloudTest.notFirstLaunch();
        assertEquals(MenuActivity.class, CloudTest.launch().getClass());
    }

    @Test
    public void cachedNewerVersionOfflineOpensTheStorePage() {
        sc.settings.edit().putInt("version", 67).commit();
        CloudTest.assertTheStorePageOpens();
    }
}
