/*
 * Checks DeviceHelper's screen-size, tablet and locale queries, with the device set by Robolectric
 * qualifier strings per test or per loop pass.
 */
package com.lanlaro.android.unity.additionalcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    /**
     * Builds a fresh activity on each call, so it picks up the qualifiers in force at that moment;
     * in the tablet loop it must be made after setQualifiers.
     */
    private static Activity activity() {
        return Robolectric.setupActivity(Activity.class);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void displaySizeFollowsTheScreenAndIsZeroWithoutMetrics() {
        // At mdpi, density is 1, so the expected 400 by 700 equal the dp sizes in the qualifiers
        // whether the helper returns pixels or dp.
        assertEquals(400, DeviceHelper.getDisplayWidth(activity()));
        assertEquals(700, DeviceHelper.getDisplayHeight(activity()));
        // A null activity gives 0 rather than an exception.
        assertEquals(0, DeviceHelper.getDisplayWidth(null));
        assertEquals(0, DeviceHelper.getDisplayHeight(null));
    }

    @Test
    public void tabletForLargeAndXlargeScreensOnly() {
        String[] layouts = {"small", "normal", "large", "xlarge"};
        boolean[] tablet = {false, false, true, true};
        for (int i = 0; i < layouts.length; i++) {
            // Only the screen size class changes per pass, so small and normal must give false and
            // large and xlarge true.
            RuntimeEnvironment.setQualifiers(layouts[i]);
            assertEquals(layouts[i], tablet[i], DeviceHelper.isTablet(activity()));
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeIsTheLanguageAlone() {
        // The region FR is dropped and only the language code comes back.
        assertEquals("fr", DeviceHelper.getLocale(activity()));
    }
}
