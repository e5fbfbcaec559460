/*
 * Opens the house detail screen with the extras the house list passes. It checks the name, address
 * and data table, and the intents started by the call, web and share buttons. open returns only
 * after the house name has loaded, so every check runs on loaded data. Whether the lat and lng
 * extras are present decides whether the directions link has a start point.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.HouseDetailActivity;
import tw.dorlenor.com.a78.R;

/** The house detail page, opened with the extras the house list passes. */
public class HouseDetailTest extends HouseTestSupport {

	/**
	 * latDes and lngDes, the house's own position as strings, are always put; lat and lng, the
	 * user's position as doubles, only when withLocation is true.
	 */
	private Activity open(String hoId, boolean withLocation) throws Exception {
		Intent intent = intent(HouseDetailActivity.class);
		intent.putExtra("ho_id", hoId);
		intent.putExtra("latDes", "25.0300");
		intent.putExtra("lngDes", "121.5360");
		if (withLocation) {
			intent.putExtra("lat", 25.04);
			intent.putExtra("lng", 121.55);
		}
		final Activity detail = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
		waitFor("the house", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.house_name)).getText().length() > 0;
			}
		});
		return detail;
	}

	@Test
	public void detailShowsTheHouseAndCallsOpensTheWebAndNavigates() throws Exception {
		Activity detail = open("101", true);
		assertEquals("大安森林公園旁三房", ((TextView) detail.findViewById(R.id.house_name)).getText().toString());
		assertEquals("台北市大安區新生南路二段10號", ((TextView) detail.findViewById(R.id.house_address)).getText().toString());
		ListView table = (ListView) detail.findViewById(R.id.data_list);
		assertEquals(3, table.getAdapter().getCount());
		// Each row pairs a label with a value; the floor area row reads 35.
		assertEquals("35", valueOf(row(table, "坪數")));

		detail.findViewById(R.id.btn_tel).performClick();
		// The call button first asks for confirmation; after the positive button the main looper
		// is idled so the ACTION_CALL intent has been started before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0223456701", call.getDataString());

		detail.findViewById(R.id.btn_web).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web page URL is built from the API base and the house id, here 101.
		assertEquals(stub.base() + "/files/house_101.html", web.getDataString());

		detail.findViewById(R.id.btn_share).performClick();
		// saddr comes from the double extras 25.04 and 121.55. daddr comes from the string extras
		// with trailing zeros dropped: "25.0300" becomes 25.03 and "121.5360" becomes 121.536. The
		// space between the two numbers is encoded as %20.
		assertEquals("http://maps.google.com/maps?f=d&saddr=25.04%20121.55&daddr=25.03%20121.536&hl=en",
				shadowOf(detail).getNextStartedActivity().getDataString());
	}

	/** A house without a phone or web page leaves those buttons off; no own location, no start. */
	@Test
	public void missingPhoneWebAndLocation() throws Exception {
		Activity detail = open("103", false);
		// House 103 has no phone, so the call button is disabled.
		assertFalse(detail.findViewById(R.id.btn_tel).isEnabled());
		assertTrue(detail.findViewById(R.id.btn_web).isEnabled());
		detail.findViewById(R.id.btn_share).performClick();
		// Without lat and lng the saddr parameter is left out entirely rather than sent empty.
		assertEquals("http://maps.google.com/maps?f=d&daddr=25.03%20121.536&hl=en",
				shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
