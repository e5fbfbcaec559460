package tw.dorlenor.com.a78.tool;

import android.util.Log;

/**
 * Debug logging for this package, through android.util.Log under one tag.
 */
public class BelleRoLog {

	private static final String TAG = "bellero";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
