/*
 * Supplies the device's advertising id and its lowercase hex SHA-1 and MD5 digests. All three are
 * empty when the id is unknown or limit ad tracking is on. getAdId starts the Play services lookup
 * on a background thread, and in the same call derives the cached strings from whatever info that
 * thread has stored so far. requeryAdId clears the strings and derives them again, and it repeats
 * the lookup only while no info has been stored yet. The digest getters return what the last
 * derivation produced.
 */
package com.lanlaro.android.unity.additionalcode;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AdIdHelper {
    // Set by the executor's thread and read by the caller's, so it is volatile.
    private static volatile AdvertisingIdClient.Info AdInfo = null;
    private static String AdId = "";
    private static String AdIdSHA1 = "";
    private static String AdIdMD5 = "";
    private static final String EMPTY_STRING = "";
    /**
     * Created on first use and then reused; its single thread runs lookups one at a time.
     */
    private static ScheduledExecutorService mExecutorService;

    private static ScheduledExecutorService getExecutorService() {
        if (mExecutorService == null)
            mExecutorService = Executors.newScheduledThreadPool(1);
        return mExecutorService;
    }

    private static void ResetAdId() {
        AdId = EMPTY_STRING;
        AdIdSHA1 = EMPTY_STRING;
        AdIdMD5 = EMPTY_STRING;
    }

    /**
     * A null or empty id leaves both digests empty instead of hashing it.
     */
    private static void SetAdId(String adId) {
        AdId = adId;

        if(AdId != null && AdId.length() > 0){
            AdIdSHA1 = sha1(AdId);
            AdIdMD5 = md5(AdId);
        }else{
            AdIdSHA1 = EMPTY_STRING;
            AdIdMD5 = EMPTY_STRING;
        }
    }

    /**
     * Any exception while reading the info clears all three strings, the same result as having no
     * info.
     */
    private static void ReadAdId() {
        try {
            if(AdInfo != null) {
                String id = AdInfo.getId();
                boolean isLAT = AdInfo.isLimitAdTrackingEnabled();
                if (!isLAT) {
                    SetAdId(id);
                } else {
                    // limit ad tracking is on: do not expose the id
                    ResetAdId();
                }
            }else{
                ResetAdId();
            }
        } catch (Throwable e) {
            ResetAdId();
            e.printStackTrace();
        }
    }

    private static String sha1(String s)
    {
        String result = EMPTY_STRING;

        StringBuilder stringBuilder = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = s.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            // %02X pads to two digits and treats the byte as unsigned, so byte -1 gives "FF" and
            // 0x0A gives "0A". The result is lowercased afterwards, 40 hex characters in all.
            for(byte b : bytes)
            {
                stringBuilder.append(String.format("%02X", b));
            }
            result = stringBuilder.toString().toLowerCase(Locale.US);
        }catch(Throwable e){e.printStackTrace();}
        return result;
    }

     private static String md5(String s) {

         String result = EMPTY_STRING;

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Unlike sha1, this encodes the string with the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF makes the byte unsigned, so byte -1 gives "ff" rather than
                // "ffffffff". Single digits such as "a" are padded to "0a", giving 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch(Throwable e) {
            e.printStackTrace();
        }
         return result;
    }

    public static String getAdIdMD5() {
        return AdIdMD5;
    }
    public static String getAdIdSHA1() {
        return AdIdSHA1;
    }

    public static String getAdId(Activity activity) {
        if(AdId == null || AdId.equals("")){

            // если Ad id еще не был инициализирован
            if(AdInfo == null){
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdInfo =  AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        } catch (Throwable e) {
                            Log.d("LanlaRo", e.getMessage());
                        }
                    }
                });
            }
        }
        // Runs straight after scheduling, possibly before the background lookup has stored
        // anything, so this call may still return the empty string while a later call picks up the
        // id.
        ReadAdId();
        return AdId;
    }

    public static void requeryAdId(Activity activity) {
           // Only the derived strings are cleared; AdInfo is kept, so stored info is re-read
           // without a new lookup.
           ResetAdId();
           getAdId(activity);
    }
}
