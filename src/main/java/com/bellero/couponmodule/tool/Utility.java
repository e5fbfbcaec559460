/*
 * Keeps process-wide request settings (API host, aid, wmid, login type) and a server-to-client
 * clock offset in static fields. setTimeDiff records the offset from a server timestamp, and
 * getServerTime, getAPIKey and getTimeFormat apply it; until it runs the offset is 0 and plain
 * device time is used. Also offers MD5 hex hashing and network and device lookups. The native
 * library is loaded on first use of the class.
 */
package com.bellero.couponmodule.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bellero.couponmodule.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;

public class Utility {
	
	static{
		// Loaded in the static initializer so that the native md5DataFromJNI is bound before any
		// method can call it; if loading fails, class initialization throws.
		System.loadLibrary("md5-module-jni");
	}

	public static native String md5DataFromJNI();
	
	public static String mAPIHost = "";
	public static String mAID = "";
	public static String mWMID = "123";
	/**
	 * Seconds to add to device time to get server time.
	 */
	private static long mTimeDiff = 0;
	private static String mLoginType = "1";
	public static void setLoginType(String loginType){
		mLoginType = loginType;
	}
	
	public static String getLogiType(){
		return mLoginType;
	}
	
	public static void setAPIHost(String APIHost){
		mAPIHost = APIHost;
	}
	
	public static String getAPIHost(){
		return mAPIHost;
	}
	
	public static String getSystemTime() {
		long time = System.currentTimeMillis() / 1000;
		return Long.toString(time);
	}
	
	public static String getWMID(){
		return mWMID;
	}
	
	public static void setWMID(String wmid){
		mWMID = wmid;
	}
	
	public static String getAID(){
		return mAID;
	}
	
	public static void setAID(String aid){
		mAID = aid;
	}
	
	/**
	 * Treats time as server epoch seconds and shifts it to device time by subtracting the offset,
	 * then compares its calendar fields with now. Same day and same hour gives elapsed minutes,
	 * and same day in another hour gives elapsed hours (10:50 against 11:05 yields 1 plus the hour
	 * suffix). Any other day gives year.month.day hour:minute without zero padding.
	 */
	public static String getTimeFormat(Context context, String time){
		Calendar mCalendar = Calendar.getInstance();
		Calendar mSystemCalendar = Calendar.getInstance();
		mSystemCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.setTimeInMillis((Long.valueOf(time)-getTimeDiff()) * 1000);
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMounth = mCalendar.get(Calendar.MONTH)+1;
		int mDay = mCalendar.get(Calendar.DATE);
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		int mSystemYear = mSystemCalendar.get(Calendar.YEAR);
		int mSystemMounth = mSystemCalendar.get(Calendar.MONTH)+1;
		int mSystemDay = mSystemCalendar.get(Calendar.DATE);
		int mSystemHour = mSystemCalendar.get(Calendar.HOUR_OF_DAY);
		int mSystemMinute = mSystemCalendar.get(Calendar.MINUTE);
		String mPostTime;
		if((mYear == mSystemYear) && (mMounth == mSystemMounth) && (mSystemDay == mDay)){
			if(mHour == mSystemHour){
				mPostTime = Integer.toString((mSystemMinute-mMinute)) + 
						context.getResources().getString(R.string.time_min);
			}else{
				mPostTime = Integer.toString((mSystemHour-mHour)) + 
						context.getResources().getString(R.string.time_hour);					
			}
		}else{
			mPostTime = mYear + "." + mMounth + "." + mDay + " " + mHour + ":" + mMinute;
		}
		
		return mPostTime;
	}
	
	public static long getServerTime(){
		long client_time =  System.currentTimeMillis() / 1000;;
		return (client_time + mTimeDiff);
	}

	public static String getAPIKey() {
		long client_time = System.currentTimeMillis() / 1000;;
		// Integer division by 100 keeps the key the same through each 100-second window of server
		// time: 12345 and 12399 both give 123. That number is joined with the native string and
		// hashed.
		long time4apiKey = (client_time + mTimeDiff)/100;
		BelleRoLog.e("time4apiKey: " + time4apiKey);
		String key = md5(time4apiKey + md5DataFromJNI());
		return key;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						// Formats the four bytes of hashCode as a dotted quad, highest byte first.
						// The first non-loopback IPv4 address found is returned, and null is
						// returned if there is none or enumeration throws.
						return String.format("%d.%d.%d.%d",
								(inetAddress.hashCode() >> 24 & 0xff),
								(inetAddress.hashCode() >> 16 & 0xff),
								(inetAddress.hashCode() >> 8 & 0xff),
								(inetAddress.hashCode() & 0xff));
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * Hex-encodes the MD5 digest of the string's default-charset bytes as 32 lowercase characters,
	 * padding single-digit bytes so that 0x0a becomes "0a". If MD5 is unavailable the result is
	 * empty.
	 */
	private static String md5(final String s) {
		StringBuilder hexString = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] md5 = digest.digest();
			for (int i = 0; i < md5.length; i++) {
				String h = Integer.toHexString(0xFF & md5[i]);
				if (h.length() == 1)
					hexString.append('0');
				hexString.append(h);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hexString.toString();
	}

	public static boolean detectNetWorkfunction(Context mContext) {
		ConnectivityManager net = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = net.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected; a null
		// active network counts as offline.
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}
	
	public static void setTimeDiff(long server_time){
		BelleRoLog.e("server_time: " + server_time);
		long client_time =  System.currentTimeMillis() / 1000;;
		BelleRoLog.e("client_time: " + client_time);
		
		// Positive when the server clock is ahead: server 1000 and device 990 give 10.
		mTimeDiff = server_time - client_time;
		
		BelleRoLog.e("mTimeDiff: " + mTimeDiff);
	}
	
	public static long getTimeDiff(){
		return mTimeDiff;
	}
	
	public static String getIMEI(Context mContext){
		TelephonyManager telephonyManager=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei=telephonyManager.getDeviceId();
		// A null device id is replaced by the literal "no data", so callers always get a non-null
		// string.
		if(imei==null)
		{
			imei="no data";
		}
		return imei;
	}
}
