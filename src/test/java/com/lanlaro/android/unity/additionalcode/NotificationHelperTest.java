/*
 * Tests NotificationHelper through Robolectric's shadow AlarmManager and NotificationManager.
 * makeNotification sets one alarm per call, and with auto-schedule on, idling the main looper past
 * the trigger time fires that alarm and posts the notification. A reflective reset of
 * NotificationHelper's static counters and request-code set acts as a process restart, to check
 * that alarms scheduled before it still fire and can be removed. setUp builds a new activity and
 * shadows for every test.
 */
package com.lanlaro.android.unity.additionalcode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager posted;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Advances the main looper's clock by the given seconds and runs what falls due; with
     * auto-schedule on, that includes alarms whose trigger time has passed.
     */
    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void schedulesAnElapsedRealtimeAlarmAtNowPlusSeconds() {
        // Read before the call; the clock stands still until the looper is idled, so the trigger
        // must equal now plus exactly 60 × 1000 ms.
        long now = SystemClock.elapsedRealtime();
        NotificationHelper.makeNotification(activity, 60, "app_icon", "Title", "Text");
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs());
    }

    @Test
    public void firedAlarmPostsTheNotificationWithAppIconForAnUnknownName() {
        ShadowAlarmManager.setAutoSchedule(true);
        // An icon name with no drawable resource falls back to app_icon, which the assertion below
        // checks by resource ID.
        NotificationHelper.makeNotification(activity, 5, "no_such_icon", "Title", "Text");
        idle(5);
        Notification n = posted.getAllNotifications().get(0);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        int appIcon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        // Without this, a missing app_icon would give 0 on both sides and the fallback check would
        // pass trivially.
        assertTrue(appIcon != 0);
        assertEquals(appIcon, n.getSmallIcon().getResId());
        // Tapping the notification opens the class of the activity that was passed in.
        assertEquals(Activity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNotificationKeepsItsOwnAlarmAndRemoveAllClearsThem() {
        ShadowAlarmManager.setAutoSchedule(true);
        // Two calls with the same one-second delay must still get separate alarms, so the three
        // calls leave three scheduled.
        NotificationHelper.makeNotification(activity, 1, "app_icon", "First", "Text");
        NotificationHelper.makeNotification(activity, 1, "app_icon", "Second", "Text");
        NotificationHelper.makeNotification(activity, 100, "app_icon", "Later", "Text");
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Two seconds fires both one-second alarms and leaves the 100-second one pending.
        idle(2);
        assertEquals(2, posted.size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Cancels the pending alarm and also clears the notifications already posted.
        NotificationHelper.removeAllNotifications(activity);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, posted.size());
    }

    // A new process starts with the class's initial static values; SharedPreferences remain.
    private static void restartProcess() throws Exception {
        // Setting both counters back to 0 and emptying the used-code set makes the helper start
        // counting from the same point as before the reset.
        for (String name : new String[] {"m_nextRequestCodeAlarmService", "m_nextNotificationId"}) {
            Field f = NotificationHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
        Field used = NotificationHelper.class.getDeclaredField("m_usedRequestCodesAlarmService");
        used.setAccessible(true);
        used.set(null, new HashSet<Integer>());
    }

    @Test
    public void alarmsFromBeforeAProcessRestartStayAndCanBeRemoved() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        restartProcess();
        NotificationHelper.makeNotification(activity, 100, "app_icon", "Before", "Text");
        restartProcess();
        // Despite the reset, this call adds a second alarm rather than replacing the first, and
        // both post after 100 s.
        NotificationHelper.makeNotification(activity, 100, "app_icon", "After", "Text");
        assertEquals(2, alarms.getScheduledAlarms().size());
        idle(100);
        assertEquals(2, posted.size());

        NotificationHelper.makeNotification(activity, 100, "app_icon", "Later", "Text");
        // The reset falls between scheduling and removal, so removeAllNotifications must find the
        // Later alarm without the static state this process built up.
        restartProcess();
        NotificationHelper.removeAllNotifications(activity);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
