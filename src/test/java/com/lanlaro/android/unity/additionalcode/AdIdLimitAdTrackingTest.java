/*
 * Checks that when limit_ad_tracking is true in the store, AdIdHelper gives empty strings for the
 * ID and both digests, even after its lookup has had a second to finish.
 */
package com.lanlaro.android.unity.additionalcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In a fork of its own (reuseForks=false), so AdIdHelper has fetched nothing yet. */
@RunWith(RobolectricTestRunner.class)
public class AdIdLimitAdTrackingTest {

    @Test
    public void limitAdTrackingLeavesAllEmpty() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdIdHelperTest.adIdStore(activity).edit().putString("id", "test-ad-id")
                .putBoolean("limit_ad_tracking", true).commit();
        // This call only starts the lookup; its result is ignored because it would be empty either
        // way.
        AdIdHelper.getAdId(activity);
        Thread.sleep(1000);
        assertEquals("", AdIdHelper.getAdId(activity));
        assertEquals("", AdIdHelper.getAdIdSHA1());
        assertEquals("", AdIdHelper.getAdIdMD5());
    }
}
