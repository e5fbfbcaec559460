/*
 * Screens read and write one shared set of values through these static getters and setters instead
 * of passing them to each other. The host constants are fixed when the class loads, and the trade
 * name pair also builds the SOAP action. Several calls are handed on unchanged to the coupon
 * module's Utility, while the car API key is built here from its own clock offset. The remaining
 * groups are car rental login data, the PayPal token, the house search criteria and lists, and two
 * helpers that move a "yyyy/MM/dd" date forward by a day or a month.
 */
package tw.dorlenor.com.a78.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import tw.dorlenor.com.a78.object.AccountObject;
import tw.dorlenor.com.a78.object.HouseSearchOneObject;
import tw.dorlenor.com.a78.object.HouseSearchTwoObject;

/**
 * All state is static and shared across the process: hosts, AID, WMID, the app's layout data, the
 * cart switches and the search criteria. The server clock offset, the request key, the device id
 * and the network helpers are the coupon module's, which talks to the same API host. Push data
 * lives in SharedPreferences, since a service writes it and a later activity reads it.
 */
public class Utility {

	/* HOSTS: each one is a setting, read once */
	private static final String API_HOST = System.getProperty("app.api.host", "http://app-api.example/xmlapi/getXML.php");
	/**
	 * Like API_HOST, each host property falls back to its default text when unset, and the value
	 * is taken at class load, so setting the property after Utility is first used changes nothing.
	 */
	private static final String API_URL = System.getProperty("app.api.url", "http://app-api.example/");
	private static final String VERIFY_HOST = System.getProperty("app.verify.host", "http://verify.example/verify.php");
	private static final String CAR_API_HOST = System.getProperty("app.car.host", "http://car-api.example/api.php");
	private static final String PAYPAL_HOST = System.getProperty("app.paypal.host", "http://paypal-api.example/nvp.php");
	private static final String PAYPAL_LOGIN_URL = System.getProperty("app.paypal.login", "http://paypal-login.example/checkout?token=");
	private static final String TRADE_HOST = System.getProperty("app.trade.host", "http://trade.example/TradeService.asmx");
	/**
	 * getSOAPAction joins this namespace and the method name with no separator, namespace first,
	 * to form the SOAP action of the trade call.
	 */
	private static final String TRADE_NAMESPACE = "http://tempuri.org/";
	private static final String TRADE_METHOD = "CreditCardTrade";

	private static final String AID = "78";
	/**
	 * The push values live in the private preferences file named by PREF_PUSH, so getPushData and
	 * getPushCSPMID return "" until a value is stored, and clearPushData removes both keys in one
	 * edit.
	 */
	private static final String PREF_PUSH = "push";
	private static final String KEY_PUSH_DATA = "push_data";
	private static final String KEY_PUSH_CSPMID = "push_cspmid";

	private static String mWMID = "";
	/**
	 * Starts as an empty AccountObject, so getAPPLayoutData returns null only if setAPPLayoutData
	 * was given null.
	 */
	private static AccountObject mAccountObject = new AccountObject();
	private static boolean mIsVerify = false;
	private static boolean mLoginSwitch = false;
	private static boolean mIsCashFlow = false;
	private static int mTicketSwitch = 0;
	/**
	 * Seconds that the car server's clock is ahead of the device, or behind when negative; it
	 * stays 0 until setCarTimeDiff runs, and the car key then uses the device clock alone.
	 */
	private static long mCarTimeDiff = 0;
	private static Location mLocation;
	private static String mPaypalToken = "";
	private static String mPayerID = "";

	private static String mCarUsername = "";
	private static String mCarPassword = "";
	private static String mCarMemberID = "";
	private static String mCarPoint = "";

	private static String mSearchData = "";
	private static String mSearchCounty = "";
	private static String mSearchState = "";
	private static String mSearchCity = "";
	private static String mSearchArea = "";
	/**
	 * Latitude and longitude are kept as text, and "0" means no position chosen;
	 * cleanSelectLocation puts both back to "0".
	 */
	private static String mSearchAreaLat = "0";
	private static String mSearchAreaLng = "0";
	private static List<HouseSearchOneObject> mSearchContent = new ArrayList<HouseSearchOneObject>();
	private static List<HouseSearchTwoObject> mSearchList = new ArrayList<HouseSearchTwoObject>();
	/**
	 * The city and area lists are held untyped for the location picker; clearLoactionList swaps in
	 * new empty lists, so lists handed in earlier through setLocationList are not emptied.
	 */
	private static List<?> mCityList = new ArrayList<Object>();
	private static List<?> mAreaList = new ArrayList<Object>();

	public static String getAID() {
		return AID;
	}

	public static boolean isTaiwan() {
		return true;
	}

	public static String getAPIHost() {
		return API_HOST;
	}

	public static String getAPIURL() {
		return API_URL;
	}

	public static String getVerifyHost() {
		return VERIFY_HOST;
	}

	public static String getCarAPIHost() {
		return CAR_API_HOST;
	}

	public static String getPaypalHost() {
		return PAYPAL_HOST;
	}

	public static String getPaypalLoginUrl() {
		return PAYPAL_LOGIN_URL;
	}

	public static String getTradeHost() {
		return TRADE_HOST;
	}

	public static String getTradeNameSpace() {
		return TRADE_NAMESPACE;
	}

	public static String getMethod() {
		return TRADE_METHOD;
	}

	public static String getSOAPAction() {
		return TRADE_NAMESPACE + TRADE_METHOD;
	}

	public static String getAPIKey() {
		return com.bellero.couponmodule.tool.Utility.getAPIKey();
	}

	/**
	 * The car server keeps its own clock offset, set from its own time reply.
	 */
	public static String getCarAPIKey() {
		// Server seconds are cut to 100-second steps, so the key holds steady for up to 100
		// seconds. Example: a device time of 1050 s with an offset of +30 gives (1050 + 30) / 100
		// = 10. The number is written as decimal text in front of the module's JNI data, and the
		// whole string is hashed with MD5.
		long time4apiKey = (System.currentTimeMillis() / 1000 + mCarTimeDiff) / 100;
		return MD5(time4apiKey + com.bellero.couponmodule.tool.Utility.md5DataFromJNI());
	}

	public static void setCarTimeDiff(long server_time) {
		// server_time must be in seconds, as the device time is divided to seconds. Example:
		// server 1000 and device 990 give an offset of +10.
		mCarTimeDiff = server_time - System.currentTimeMillis() / 1000;
	}

	/**
	 * Returns the digest as 32 lowercase hex digits, two per byte, from the platform's default
	 * charset bytes of s; if MD5 is unavailable it returns "" and the key is then that empty text.
	 */
	private static String MD5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * When reading the device id throws SecurityException, the text "no data" is returned in its
	 * place, so callers always receive a string.
	 */
	public static String getIMEI(Context context) {
		try {
			return com.bellero.couponmodule.tool.Utility.getIMEI(context);
		} catch (SecurityException e) {
			return "no data";
		}
	}

	public static boolean detectNetWorkfunction(Context context) {
		return com.bellero.couponmodule.tool.Utility.detectNetWorkfunction(context);
	}

	public static String getSystemTime() {
		return com.bellero.couponmodule.tool.Utility.getSystemTime();
	}

	public static void setTimeDiff(long server_time) {
		com.bellero.couponmodule.tool.Utility.setTimeDiff(server_time);
	}

	public static long getTimeDiff() {
		return com.bellero.couponmodule.tool.Utility.getTimeDiff();
	}

	public static String getTimeFormat(Context context, String time) {
		return com.bellero.couponmodule.tool.Utility.getTimeFormat(context, time);
	}

	public static String getLocalIpAddress() {
		return com.bellero.couponmodule.tool.Utility.getLocalIpAddress();
	}

	public static boolean isTopActivity(Context context) {
		return com.bellero.lcrm.tool.Utility.isTopActivity(context);
	}

	/**
	 * The package lookup throws NameNotFoundException for a package that is not installed, and
	 * that exception is the false case.
	 */
	public static boolean haveInstallApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getWMID() {
		return mWMID;
	}

	public static void setWMID(String wmid) {
		mWMID = wmid;
	}

	public static AccountObject getAPPLayoutData() {
		return mAccountObject;
	}

	public static void setAPPLayoutData(AccountObject accountObject) {
		mAccountObject = accountObject;
	}

	public static boolean isVerify() {
		return mIsVerify;
	}

	public static void setIsVirify(boolean isVerify) {
		mIsVerify = isVerify;
	}

	public static boolean getLoginSwitch() {
		return mLoginSwitch;
	}

	public static void setLoginSwitch(boolean loginSwitch) {
		mLoginSwitch = loginSwitch;
	}

	public static boolean isCashFlow() {
		return mIsCashFlow;
	}

	public static void setIsCashFlow(boolean isCashFlow) {
		mIsCashFlow = isCashFlow;
	}

	public static int getTicketSwitch() {
		return mTicketSwitch;
	}

	/**
	 * The module's shopcar3_tickets_switch text; one that is not a number counts as 0.
	 */
	public static void setTicketSwitch(String ticketSwitch) {
		try {
			// Surrounding spaces are trimmed before parsing, so " 2 " gives 2. Text that is not a
			// number, and null (trim throws), both leave the switch at 0.
			mTicketSwitch = Integer.parseInt(ticketSwitch.trim());
		} catch (Exception e) {
			mTicketSwitch = 0;
		}
	}

	public static void setLocation(Location location) {
		mLocation = location;
	}

	private static SharedPreferences getPushPreferences(Context context) {
		return context.getSharedPreferences(PREF_PUSH, Activity.MODE_PRIVATE);
	}

	public static String getPushData(Context context) {
		return getPushPreferences(context).getString(KEY_PUSH_DATA, "");
	}

	public static void setPushData(Context context, String data) {
		// commit stores the value before it returns, so an activity started right after the push
		// service can read it.
		getPushPreferences(context).edit().putString(KEY_PUSH_DATA, data).commit();
	}

	/**
	 * Clears both push keys, so an opened message is not opened again by a later notification.
	 */
	public static void clearPushData(Context context) {
		// Both keys are removed in one editor and committed together, so data and CSPMID are never
		// left half cleared.
		getPushPreferences(context).edit().remove(KEY_PUSH_DATA).remove(KEY_PUSH_CSPMID).commit();
	}

	public static String getPushCSPMID(Context context) {
		return getPushPreferences(context).getString(KEY_PUSH_CSPMID, "");
	}

	public static void setPushCSPMID(Context context, String data) {
		getPushPreferences(context).edit().putString(KEY_PUSH_CSPMID, data).commit();
	}

	public static void setPaypalToken(String token) {
		mPaypalToken = token;
	}

	public static String getPaypalToken() {
		return mPaypalToken;
	}

	public static void setPayerID(String payerID) {
		mPayerID = payerID;
	}

	public static void carSetLoginData(String username, String password, String memberId) {
		mCarUsername = username;
		mCarPassword = password;
		mCarMemberID = memberId;
	}

	public static String carGetUsername() {
		return mCarUsername;
	}

	public static String carGetPassword() {
		return mCarPassword;
	}

	public static String carGetMemberID() {
		return mCarMemberID;
	}

	public static void carSetPoint(String point) {
		mCarPoint = point;
	}

	public static String carGetPoint() {
		return mCarPoint;
	}

	public static void carLogout() {
		// Logout empties the username, password and member id, and then the point balance, leaving
		// all four as "".
		carSetLoginData("", "", "");
		mCarPoint = "";
	}

	public static void setSearchData(String query, String smcoid, String smsid, String smcid,
			String smaid, String lat, String lng) {
		// All seven criteria are replaced together in this order: query, county (smcoid), state
		// (smsid), city (smcid), area (smaid), then latitude and longitude.
		mSearchData = query;
		mSearchCounty = smcoid;
		mSearchState = smsid;
		mSearchCity = smcid;
		mSearchArea = smaid;
		mSearchAreaLat = lat;
		mSearchAreaLng = lng;
	}

	public static String getSearchData() {
		return mSearchData;
	}

	public static String getSearchCounty() {
		return mSearchCounty;
	}

	public static String getSearchState() {
		return mSearchState;
	}

	public static String getSearchCity() {
		return mSearchCity;
	}

	public static String getSearchArea() {
		return mSearchArea;
	}

	public static String getSearchAreaLat() {
		return mSearchAreaLat;
	}

	public static String getSearchAreaLng() {
		return mSearchAreaLng;
	}

	public static List<HouseSearchOneObject> getSearchContent() {
		return mSearchContent;
	}

	public static void addSearchContent(HouseSearchOneObject object) {
		// Results are only appended here, so clearSearchContent must run before a new result set
		// arrives, or the old rows stay in front of the new ones.
		mSearchContent.add(object);
	}

	public static void clearSearchContent() {
		mSearchContent.clear();
	}

	public static List<HouseSearchTwoObject> getSearchList() {
		return mSearchList;
	}

	public static void setSearchList(List<HouseSearchTwoObject> list) {
		// The caller's list itself is stored, so later changes made through that list show up in
		// getSearchList.
		mSearchList = list;
	}

	public static void setLocationList(List<?> cityList, List<?> areaList) {
		mCityList = cityList;
		mAreaList = areaList;
	}

	public static void clearLoactionList() {
		mCityList = new ArrayList<Object>();
		mAreaList = new ArrayList<Object>();
	}

	/**
	 * Back to no county, state, city or area and no position, as before any search.
	 */
	public static void cleanSelectLocation() {
		// The query text is passed back unchanged, so only the place and position criteria are
		// reset.
		setSearchData(mSearchData, "", "", "", "", "0", "0");
	}

	/* Car rental (module 24): dates are "yyyy/MM/dd" texts */

	/** The day after date, in the same form. */
	public static String carNextDay(String date) {
		return carAddToDate(date, java.util.Calendar.DAY_OF_MONTH);
	}

	/** The same day a month after date, in the same form. */
	public static String carMonthLater(String date) {
		return carAddToDate(date, java.util.Calendar.MONTH);
	}

	private static String carAddToDate(String date, int field) {
		// The date must have three numeric parts split by "/"; otherwise the array index or
		// parseInt throws and the exception reaches the caller.
		String[] parts = date.split("/");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// clear zeroes the time fields, so only the year, month and day take part in the addition.
		cal.clear();
		// Calendar months count from 0, so the month text is lowered by 1 here and raised by 1
		// again on output.
		cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		// The addition rolls over: the last day of a month becomes the 1st of the next month, and
		// the 31st of January plus a month becomes the last day of February.
		cal.add(field, 1);
		// The US locale keeps ASCII digits whatever the device language, and the zero padding
		// gives output in the same "yyyy/MM/dd" form as the input.
		return String.format(java.util.Locale.US, "%04d/%02d/%02d", cal.get(java.util.Calendar.YEAR),
				cal.get(java.util.Calendar.MONTH) + 1, cal.get(java.util.Calendar.DAY_OF_MONTH));
	}
}
