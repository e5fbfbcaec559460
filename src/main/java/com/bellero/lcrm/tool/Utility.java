/*
 * Static helpers for device and network state and for the request key. setTimeDiff stores the
 * server clock offset and setMD5Data stores the shared string. getAPIKey combines both into an MD5
 * hex digest. Both values live in static fields, so they must be set before keys are built. Until
 * setTimeDiff runs the offset is zero, and the key follows the local clock alone.
 */
package com.bellero.lcrm.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utility {

    /**
     * Server time minus client time, in seconds. It is positive when the server clock is ahead.
     */
    private static long mTimeDiff = 0;
    private static String mMD5Data = "";

    public static boolean isTopActivity(Context _context) {
        String packageName = _context.getPackageName();
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the front task, so the result is true only when that
        // task's top activity belongs to this app's package.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            System.out.println("---------------package name-----------" +tasksInfo.get(0).topActivity.getPackageName());
        }
        return tasksInfo.size() > 0 && packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
    }

    public static String getIMEI(Context mContext){
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    public static boolean detectNetWorkfunction(Context context) {

        ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected.
        NetworkInfo info = net.getActiveNetworkInfo();

        return (info != null && info.isConnected());
    }

    public static void setTimeDiff(long server_time) {
        BelleRoLog.e("server_time: " + server_time);
        long client_time = System.currentTimeMillis() / 1000;
        BelleRoLog.e("client_time: " + client_time);
        mTimeDiff = server_time - client_time;
        BelleRoLog.e("mTimeDiff: " + mTimeDiff);
    }

    // Key is the MD5 of the server-adjusted time in 100-second steps plus the shared data.
    public static String getAPIKey() {
        long client_time = System.currentTimeMillis() / 1000;
        // Example: an offset of 30 and a client time of 1000 give 1030 / 100 = 10. The key is then
        // the digest of "10" followed by the shared data, and it stays the same for the whole
        // hundred-second window.
        long time4apiKey = (mTimeDiff + client_time) / 100;
        BelleRoLog.e("time4apiKey: " + time4apiKey);
        return md5(time4apiKey + mMD5Data);
    }

    private static String md5(String data) {

        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] in = md.digest(data.getBytes());

            for (int j = 0; j < in.length; j++) {

                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff". A
                // single digit such as "a" gets a leading 0, so each byte yields exactly two
                // characters.
                String hex = Integer.toHexString(0xff & in[j]);

                if (hex.length() == 1) {

                    hexString.append('0');
                }

                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        return hexString.toString();
    }

    public static void setMD5Data(String data) {
        mMD5Data = data;
    }
}
