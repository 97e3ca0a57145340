/*
 * Calls the device queries first, then polls for the advertising ID and prints it with its
 * digests, and last schedules one notification whose delay, icon, title and text come from system
 * properties. The main looper is then idled for the delay so the alarm fires, and each posted
 * notification is printed. Finally removeAllNotifications runs and the counts of alarms and
 * notifications left are printed. Nothing is asserted; the printed lines are the result.
 */
package com.lanlaro.android.unity.additionalcode;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Plays Unity's part: creates the game's activity and calls each helper as a C# script would,
 * printing what comes back. Run with: mvn -q test -Dtest=UnityPlayerExample
 * [-Dseconds=5] [-Dicon=app_icon] [-Dtitle=...] [-Dtext=...]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        System.out.println("getDisplayWidth: " + DeviceHelper.getDisplayWidth(activity));
        System.out.println("getDisplayHeight: " + DeviceHelper.getDisplayHeight(activity));
        System.out.println("isTablet: " + DeviceHelper.isTablet(activity));
        System.out.println("getLocale: " + DeviceHelper.getLocale(activity));

        String adId = AdIdHelper.getAdId(activity);
        // Gives up after 50 tries of 100 ms and prints whatever it has, possibly empty, rather
        // than failing.
        for (int i = 0; i < 50 && adId.isEmpty(); i++) {
            Thread.sleep(100);
            adId = AdIdHelper.getAdId(activity);
        }
        System.out.println("getAdId: " + adId);
        System.out.println("getAdIdSHA1: " + AdIdHelper.getAdIdSHA1());
        System.out.println("getAdIdMD5: " + AdIdHelper.getAdIdMD5());

        // Long.getLong gives 5 when -Dseconds is unset or not a valid number.
        long seconds = Long.getLong("seconds", 5);
        // Without auto-schedule the shadow only records the alarm, and idling would post nothing.
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationHelper.makeNotification(activity, seconds, System.getProperty("icon", "app_icon"),
                System.getProperty("title", "My Lake"), System.getProperty("text", "Come back to the lake!"));
        System.out.println("makeNotification: in " + seconds + " s");
        // Idling exactly the delay reaches the trigger time of now plus seconds × 1000 ms; with
        // the default 5 that is 5000 ms, so the alarm fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int appIcon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        // An unknown -Dicon name still prints true here because of the fallback to app_icon; false
        // means a different drawable was found.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("posted: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " icon is app_icon=" + (n.getSmallIcon().getResId() == appIcon));
        }

        // Afterwards both printed counts are 0, as NotificationHelperTest asserts.
        NotificationHelper.removeAllNotifications(activity);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("removeAllNotifications: alarms left=" + shadowOf(alarms).getScheduledAlarms().size()
                + " notifications left=" + shadowOf(notifications).size());
    }
}
