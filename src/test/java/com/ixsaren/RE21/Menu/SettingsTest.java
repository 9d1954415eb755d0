/*
 * Walks from the menu to the settings screen and toggles music and the daily notification off and
 * back on. For each toggle it checks the stored preference, the application's media player or the
 * scheduled alarm, and the button's label. Back must then return to the menu with the boolean
 * extra "back" set to true. The text helper reads any TextView's text, buttons included.
 */
package com.ixsaren.RE21.Menu;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.BWTApplication;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsTurnMusicAndNotificationOffAndOn() {
        BWTApplication app = (BWTApplication) RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm exists first so that turning notifications off has one to cancel; otherwise the
        // null check afterwards would pass without proving anything.
        sc.setAlarmNotif(app, true); // as the loading screen schedules it
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.settingsBtn).performClick();
        Activity settings = follow(menu);
        assertEquals("version 7.1", text(settings, R.id.versionTv));

        settings.findViewById(R.id.musicBtn).performClick();
        assertFalse(sc.sound.getBoolean("sound", true));
        // Turning music off clears app.mp, so turning it on again must create a new player that
        // plays and loops.
        assertNull(app.mp);
        assertEquals("Music: off", text(settings, R.id.musicBtn));
        settings.findViewById(R.id.musicBtn).performClick();
        assertTrue(app.mp.isPlaying() && app.mp.isLooping());
        assertEquals("Music: on", text(settings, R.id.musicBtn));

        settings.findViewById(R.id.notifBtn).performClick();
        assertFalse(sc.settings.getBoolean("notif", true));
        // Turning notifications off cancels the alarm, leaving none scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Daily notification: off", text(settings, R.id.notifBtn));
        settings.findViewById(R.id.notifBtn).performClick();
        assertTrue(sc.settings.getBoolean("notif", false));
        // Turning notifications on schedules the alarm again with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertEquals("Daily notification: on", text(settings, R.id.notifBtn));

        settings.onBackPressed();
        Activity back = follow(settings);
        assertEquals(MenuActivity.class, back.getClass());
        assertTrue(back.getIntent().getBooleanExtra("back", false));
    }

    /**
     * A Button is a TextView, so this helper also reads the music and notification button labels.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
