/*
 * Schedules local notifications for the game and, as a broadcast receiver, posts them when their
 * alarm fires. makeNotification builds the notification with a tap action that restarts the
 * activity. scheduleNotification then sets an AlarmManager alarm whose broadcast intent carries
 * the notification and an id back to onReceive. The request-code and notification-id counters and
 * the set of request codes in use are kept in SharedPreferences; they are merged in before each
 * change and written after it. removeAllNotifications cancels every recorded alarm and clears
 * shown notifications.
 */
package com.lanlaro.android.unity.additionalcode;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;

public class NotificationHelper extends BroadcastReceiver {

    /**
     * Extra keys under which the notification id and the notification travel from the scheduler to
     * onReceive.
     */
    private static String NOTIFICATION_ID = "notification-id";
    private static String NOTIFICATION = "notification";
    /**
     * Resource type and fallback icon name used by getIconId.
     */
    private static String DRAWABLE = "drawable";
    private static String DRAWABLE_DEFAULT = "app_icon";
    /**
     * Distinct request codes keep each alarm's PendingIntent separate; with a repeated code, the
     * new alarm would replace the earlier one.
     */
    private static int m_nextRequestCodeAlarmService = 0;
    private static HashSet<Integer> m_usedRequestCodesAlarmService = new HashSet<Integer>();
    private static int m_nextNotificationId = 0;
    // The counters and used request codes outlive the process here, so a restarted game neither
    // reuses a pending alarm's request code or notification id nor forgets to cancel its alarm.
    private static String PREFERENCES = "NotificationHelper";
    private static String NEXT_REQUEST_CODE = "next-request-code";
    private static String NEXT_NOTIFICATION_ID = "next-notification-id";
    private static String USED_REQUEST_CODES = "used-request-codes";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Falls back to id 0 if the extra is absent.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        getNotificationManager(context).notify(id, notification);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void loadState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Taking the max keeps the counters from moving backwards when the in-memory value is
        // ahead of the saved one. Used codes are merged in rather than replaced.
        m_nextRequestCodeAlarmService = Math.max(m_nextRequestCodeAlarmService, prefs.getInt(NEXT_REQUEST_CODE, 0));
        m_nextNotificationId = Math.max(m_nextNotificationId, prefs.getInt(NEXT_NOTIFICATION_ID, 0));
        for(String requestCode : prefs.getStringSet(USED_REQUEST_CODES, new HashSet<String>()))
            m_usedRequestCodesAlarmService.add(Integer.valueOf(requestCode));
    }

    private static void saveState(Context context) {
        HashSet<String> usedRequestCodes = new HashSet<String>();
        for(int requestCode : m_usedRequestCodesAlarmService)
            usedRequestCodes.add(String.valueOf(requestCode));
        // apply returns before the write reaches disk; this process keeps working from its static
        // fields.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(NEXT_REQUEST_CODE, m_nextRequestCodeAlarmService)
                .putInt(NEXT_NOTIFICATION_ID, m_nextNotificationId)
                .putStringSet(USED_REQUEST_CODES, usedRequestCodes)
                .apply();
    }

    private static void scheduleNotification(final Activity activity, Notification notification, long delayInMillis) {
        loadState(activity);
        int requestCode = m_nextRequestCodeAlarmService++;
        PendingIntent pendingIntent = getIntentForAlarmService(activity, notification, requestCode);
        // The alarm time is on the elapsed-since-boot clock, so changing the wall clock does not
        // move it. ELAPSED_REALTIME also does not wake a sleeping device, so delivery can wait
        // until the device wakes.
        long futureInMillis = SystemClock.elapsedRealtime() + delayInMillis;
        AlarmManager alarmManager = getAlarmManager(activity);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);
        // The code is recorded only after the alarm is set, then saved together with the advanced
        // counters.
        m_usedRequestCodesAlarmService.add(requestCode);
        saveState(activity);
    }

    public static void removeAllNotifications(Activity activity){
        // Request codes recorded by this process or an earlier one are cancelled.
        loadState(activity);
        for(int requestCode : m_usedRequestCodesAlarmService)
        {
            // A null notification builds an intent with no extras and takes no notification id.
            // PendingIntent matching ignores extras, so the same request code finds the alarm's
            // PendingIntent for cancel.
            PendingIntent intent = getIntentForAlarmService(activity, null, requestCode);
            AlarmManager manager = getAlarmManager(activity);
            manager.cancel(intent);
        }
        m_usedRequestCodesAlarmService.clear();
        saveState(activity);

        // Also removes notifications already posted, not just pending alarms.
        getNotificationManager(activity).cancelAll();
    }

    private static PendingIntent getIntentStartGame(Activity activity){
        Intent notificationIntent = new Intent(activity, activity.getClass());

        // Tapping starts the activity in a fresh task, clearing any existing one. Request code 0
        // means every notification shares this one PendingIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getIntentForAlarmService(Activity activity, Notification notification, int requestCode) {
        Intent notificationIntent = new Intent(activity, NotificationHelper.class);
        if(notification != null) {
            // Each scheduled notification takes the next id, so posted notifications do not
            // replace one another.
            notificationIntent.putExtra(NOTIFICATION_ID, m_nextNotificationId++);
            notificationIntent.putExtra(NOTIFICATION, notification);
        }

        return PendingIntent.getBroadcast(activity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private static int getIconId(Activity activity, String iconResourceName){
        String thePackage = activity.getPackageName();
        Resources res = activity.getResources();
        int icon = res.getIdentifier(iconResourceName, DRAWABLE, thePackage);
        // 0 means no drawable of that name. The fallback may be missing too, in which case 0 is
        // returned.
        if(icon == 0){
            icon = res.getIdentifier(DRAWABLE_DEFAULT, DRAWABLE, thePackage);
        }
        return icon;
    }

    public static void makeNotification(final Activity activity, long secondsFromNow, String iconResourceName, String title, String text) {

        int icon = getIconId(activity, iconResourceName);
        PendingIntent intent = getIntentStartGame(activity);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(activity)
                        .setSmallIcon(icon)
                        .setAutoCancel(true)
                        .setLocalOnly(true)
                        .setDefaults(Notification.DEFAULT_ALL)// all default: light, vibrate...
                        .setContentIntent(intent)
                        .setContentTitle(title)
                        .setContentText(text);
        Notification notification = mBuilder.build();
        // secondsFromNow is a long, so the product is computed in long: 90 seconds gives 90000 ms.
        scheduleNotification(activity, notification, 1000*secondsFromNow);
    }
}
