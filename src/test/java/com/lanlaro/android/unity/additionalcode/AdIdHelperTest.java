/*
 * Checks AdIdHelper through the SharedPreferences store that AdvertisingIdClient reads. The test
 * seeds an ID, polls getAdId until it is non-empty, then checks the ID and both digest strings. It
 * then changes the stored ID and calls requeryAdId, and expects the digest to stay as it was and
 * getAdId to keep giving the first ID.
 */
package com.lanlaro.android.unity.additionalcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdHelperTest {

    /**
     * Opens the same preferences name and mode that AdvertisingIdClient uses, so what is written
     * here is what the client returns; AdIdLimitAdTrackingTest shares this helper.
     */
    static SharedPreferences adIdStore(Activity activity) {
        return activity.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
    }

    @Test
    public void laterCallGivesStoredIdAndDigestsAndRequeryRereadsWithoutFetching() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // commit writes synchronously, so the ID is stored before getAdId can start a lookup.
        adIdStore(activity).edit().putString("id", "test-ad-id").commit();
        String id = AdIdHelper.getAdId(activity);
        // The first call may return empty while the lookup is still running, so this polls up to
        // 50 times at 100 ms, about five seconds, before asserting.
        for (int i = 0; i < 50 && id.isEmpty(); i++) {
            Thread.sleep(100);
            id = AdIdHelper.getAdId(activity);
        }
        assertEquals("test-ad-id", id);
        assertEquals("5c6b7320578c8fffa8066223cbf20ba90bab609c", AdIdHelper.getAdIdSHA1());
        assertEquals("2f35720b4a9a19370bbf648509c7b005", AdIdHelper.getAdIdMD5());

        // The store now holds other-id, yet the digest right after requeryAdId and the ID after
        // 500 ms are still those of test-ad-id.
        adIdStore(activity).edit().putString("id", "other-id").commit();
        AdIdHelper.requeryAdId(activity);
        assertEquals("5c6b7320578c8fffa8066223cbf20ba90bab609c", AdIdHelper.getAdIdSHA1());
        Thread.sleep(500);
        assertEquals("test-ad-id", AdIdHelper.getAdId(activity));
    }
}
