package tw.dorlenor.com.a78.pages;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The house module (23) as the menu opens it, and what its tests share. */
public abstract class HouseTestSupport extends AppTestCase {

	static final String AID = "78";
	static final String MOID = "23";
	static final String APID = "123";
	static final String CID = "8";

	/** No search kept from another test (HouseActivity.onDestroy clears it in the app). */
	@Before
	public void clearSearch() {
		// A phone's IMEI (the request carries it; the house query sends its values unencoded).
		org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		Utility.clearSearchContent();
		Utility.clearLoactionList();
		Utility.setSearchData("", "", "", "", "", "0", "0");
	}

	static Intent intent(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("aid", AID);
		intent.putExtra("moid", MOID);
		intent.putExtra("apid", APID);
		intent.putExtra("cid", CID);
		intent.putExtra("title", "房屋");
		return intent;
	}

	/** The row of a list that shows text (laid out by the list), or null. */
	static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static boolean contains(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (contains(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static String valueOf(View row) {
		return ((TextView) row.findViewById(R.id.detail_value)).getText().toString();
	}

	static void waitForRow(final ListView list, final String text) throws Exception {
		waitFor("a row " + text, new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text) != null;
			}
		});
	}
}
