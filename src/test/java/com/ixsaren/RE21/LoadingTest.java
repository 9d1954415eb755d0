/*
 * Covers the loading screen and the daily alarm it sets. The screen shows a tip from the tips
 * array and starts GameActivity between 2.4 and 2.6 seconds later. It also schedules an alarm that
 * repeats daily, first fires at least six hours from now, and targets NotificationClass. With the
 * notif setting false, no alarm is scheduled. Firing the alarm posts exactly one notification,
 * titled with one of the enemy names, that opens LaunchActivity, and it pauses the app's music.
 */
package com.ixsaren.RE21;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.GameProcess.GameActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.Services.NotificationClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the loading screen and the daily alarm it sets; job 14: that alarm's notification. */
public class LoadingTest extends AppTestCase {

    /**
     * The Robolectric shadow of the application's AlarmManager, which the tests use to read and
     * fire scheduled alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void showsATipStartsTheGameAfterTwoAndAHalfSecondsAndSetsTheDailyAlarm() {
        sc.mode = "simple";
        // Taken before the screen is built, so the trigger time can only be later than now plus
        // six hours, never earlier.
        long now = System.currentTimeMillis();
        // Frames wait for the clock like other messages, so the loading text's endless scale
        // animation does not push the clock past the 2.5 s.
        ShadowChoreographer.setPaused(true);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Activity loading = controller.get();
        String tip = ((TextView) loading.findViewById(R.id.tip)).getText().toString();
        assertTrue(Arrays.asList(loading.getResources().getStringArray(R.array.tips)).contains(tip));

        // Built with a paused choreographer, the screen has set its alarm by the end of setup.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= now + 6 * AlarmManager.INTERVAL_HOUR);
        assertEquals(NotificationClass.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Nothing is started at 2.4 s, while GameActivity is started by 2.6 s, which brackets the
        // 2.5 s delay.
        runFor(2400);
        assertNull(shadowOf(loading).getNextStartedActivity());
        runFor(200);
        assertTrue(follow(loading) instanceof GameActivity);
        // As the system would for the finished screen: this stops its scale thread.
        controller.destroy();
    }

    @Test
    public void setsNoAlarmWithNotificationsOff() {
        // The flag is stored before the screen is built, so the screen reads it as false during
        // setup.
        sc.settings.edit().putBoolean("notif", false).commit();
        sc.mode = "customgoal";
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAlarmPostsOneNotificationThatOpensTheLauncherAndPausesTheMusic() {
        sc.mode = "customgoal";
        Robolectric.buildActivity(LoadingActivity.class).setup();
        BWTApplication app = (BWTApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.mp.isPlaying());

        // Fires the alarm directly instead of waiting a day. The 300 ms then lets the receiver
        // post its notification and pause the music.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runFor(300);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        List<String> names = new ArrayList<>();
        // enemiesNames holds string resource ids, which are turned into texts so the title can
        // match any of them.
        for (int name : sc.enemiesNames) names.add(app.getString(name));
        assertTrue(names.contains(shadowOf(posted.get(0)).getContentTitle().toString()));
        assertEquals(LaunchActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(app.mp.isPlaying());
    }
}
