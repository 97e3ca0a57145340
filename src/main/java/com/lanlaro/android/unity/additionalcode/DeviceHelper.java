/*
 * Reads display size, screen-size class and language for the calling activity. Each method returns
 * 0, false or an empty string if the lookup throws.
 */
package com.lanlaro.android.unity.additionalcode;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceHelper {

    private static final String EMPTY_STRING = "";

    public static int getDisplayWidth(Activity activity) {

        int result = 0;

        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Size is in physical pixels for the current configuration, so width and height swap
            // when the screen rotates.
            result = metrics.widthPixels;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getDisplayHeight(Activity activity) {

        int result = 0;

        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            result = metrics.heightPixels;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isTablet(Activity activity) {

        boolean result = false;

        try {
            // Either an xlarge or a large screen counts as a tablet.
            boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            // The mask isolates the size bits of screenLayout; small, normal and undefined sizes
            // all give false.
            boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            result = (xlarge || large);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getLocale(Activity activity) {

        String result = EMPTY_STRING;

        try {
            // Returns only the language code of the default locale, for example "en" for English
            // (United States). The activity argument is not used.
            result = Locale.getDefault().getLanguage();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
