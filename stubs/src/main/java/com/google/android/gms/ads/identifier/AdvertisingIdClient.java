/*
 * Answers from SharedPreferences on any thread and throws no exceptions, unlike Google Play
 * services' client, which throws IllegalStateException when called on the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising ID client, used to build and test the library
 * here. The served client only binds to Google Play services on a device and checks Google's
 * signatures, so it cannot run off a device. This one does the service's work plainly: one random
 * ID per app, made on first use and kept in the app's SharedPreferences "advertising_id" under
 * "id"; limit ad tracking is the boolean "limit_ad_tracking" there, false when unset.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
