/*
 * Holds fixed feature switches and endpoint choices, and keeps the signed-in account both in a
 * static field and serialized to lcrm/account.txt under the app cache dir. setUserAccount writes
 * both copies, getUserAccount serves the field and reads the file only while the field is null,
 * and clearUserAccount drops both; once the field is loaded, file changes made elsewhere are not
 * seen. It also offers a simpler alert builder than LCRMDialog.
 */
package com.bellero.lcrmlibrary.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LCRMUtility {

	public enum LoginType {
		FACEBOOK, SINA
	}

	/**
	 * Final constant, so GetLoginType always returns FACEBOOK.
	 */
	private final static LoginType loginType = LoginType.FACEBOOK;
	private static boolean isAmazionDebug = false;
	private final static boolean isExchangeTesting = true;
	private final static boolean isSinaTesting = true;

	/**
	 * In-memory copy shared by set, get and clear; once non-null, getUserAccount returns it
	 * without touching the file.
	 */
	private static AccountObject userAccount = null;

	// 換匯API伺服器網址
	private final static String EXCHANGE_API_URL_TEST = System.getProperty("exchange.api.test.host", "http://exchange-api-test.example/");
	/**
	 * Both URLs are read from system properties when the class loads, falling back to the built-in
	 * defaults.
	 */
	private final static String EXCHANGE_API_URL = System.getProperty("exchange.api.host", "http://exchange-api.example/");

	// 預設轉址
	private final static String DEFAULT_REDIRECT_URI = "http://www.redirect.example";

	// 啟用背景兌換量功能
	public static boolean isUsingBackground() {
		return true;
	}

	// 啟用新浪登入
	public static boolean isSinaLoginOn() {
		return false;
	}

	// 啟用Facebook登入
	public static boolean isFacebookLoginOn() {
		return true;
	}

	// 啟用lcrm登入
	public static boolean isLCRMLoginOn() {
		return true;
	}

	public static boolean isTaiwan() {
		return true;
	}

	public static LoginType GetLoginType() {
		return loginType;
	}

	public static String getRedirectUrl() {
		return DEFAULT_REDIRECT_URI;
	}

	public static String getExchangeAPIUrl() {
		// isExchangeTesting is a final true, so this returns the test URL.
		if (isExchangeTesting) {
			return EXCHANGE_API_URL_TEST;
		} else {
			return EXCHANGE_API_URL;
		}
	}

	public static boolean isSinaTesting() {
		return isSinaTesting;
	}

	public static boolean GetAmazionDebugStatus() {
		return isAmazionDebug;
	}

	/**
	 * Updates the field first, so the in-memory account changes even if writing the file fails,
	 * and failures are only printed. A null account deletes the file instead of writing it.
	 */
	public static void setUserAccount(Context context, AccountObject account) {
		userAccount = account;
		File mCacheDir = context.getCacheDir();
		File dir = new File(mCacheDir + "/lcrm");
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(mCacheDir + "/lcrm/account.txt");

		if (!file.exists() && account != null)
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (account == null) {
			file.delete();
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Uses Java serialization, so writeObject throws NotSerializableException, an
				// IOException caught below, unless AccountObject is Serializable.
				oos.writeObject(userAccount);
				oos.flush();
				oos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static AccountObject getUserAccount(Context context) {
		if (userAccount != null) {
			return userAccount;
		} else {
			File mCacheDir = context.getCacheDir();
			File dir = new File(mCacheDir + "/lcrm");
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(mCacheDir + "/lcrm/account.txt");
			// No file means no saved account, so null is returned; the directory is still created
			// as a side effect.
			if (!file.exists()) {
				return null;
			} else {
				try {
					FileInputStream fin = new FileInputStream(file);
					ObjectInputStream is = new ObjectInputStream(fin);
					// Caching the result means later calls skip the disk; if reading fails, the
					// field stays null and null is returned.
					userAccount = (AccountObject) is.readObject();
					is.close();
					fin.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				return userAccount;
			}
		}
	}

	/**
	 * Clears both memory and file; a file that is already missing is not treated as an error.
	 */
	public static void clearUserAccount(Context context) {
		userAccount = null;
		File mCacheDir = context.getCacheDir();
		File dir = new File(mCacheDir + "/lcrm");
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(mCacheDir + "/lcrm/account.txt");
		if (file.exists())
			file.delete();
	}

	/**
	 * Uses the same layout as LCRMDialog.buildAlertDialog but takes the inflater from the caller,
	 * handles only types 0 to 2, sets no button wording, and the button always dismisses.
	 */
	public static void buildAlertDialog(LayoutInflater inflater,
			Context context, final Dialog alertDialog, int type, String message) {
		View mAlertView = inflater.inflate(R.layout.view_message_alert, null);
		alertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout close = (RelativeLayout) mAlertView
				.findViewById(R.id.btn_ok);
		TextView msg = (TextView) mAlertView.findViewById(R.id.alert_msg);
		ImageView img = (ImageView) mAlertView.findViewById(R.id.alert_img);
		msg.setText(message);
		if (type == 0) {
			img.setVisibility(View.GONE);
		} else if (type == 1) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert3_no);
		} else if (type == 2) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert4_yes);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	public static native String md5DataFromJNI();

	static {
		// Loaded when this class initializes, which LCRM's init callback triggers through
		// clearUserAccount; a missing library makes that initialization fail.
		System.loadLibrary("md5-lcrm-jni");
	}
}
