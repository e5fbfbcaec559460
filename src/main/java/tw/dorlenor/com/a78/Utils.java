package tw.dorlenor.com.a78;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Push (Baidu) helpers of the start.
 */
public class Utils {

	/** Whether this device is already bound to the push service. */
	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}

	/** A meta-data value of the application from the manifest, or null. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
