/*
 * Drives the house screen's map and list tabs. fixAt gives the map a GPS location and advances the
 * main looper so the screen's timed poll reads it. Markers then appear for the houses in view,
 * plus one for the user. The list tab loads houses a page at a time and loads more after a pull
 * past the end. A search result stored in Utility and replayed with receiveResult refills the
 * list, or shows the blank message when nothing matches. Marker and row taps start
 * HouseDetailActivity with the house id, cid and the user's position, if there is one.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import tw.dorlenor.com.a78.HouseActivity;
import tw.dorlenor.com.a78.HouseDetailActivity;
import tw.dorlenor.com.a78.HouseSearchOneActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The house screen (module 23): map and list tabs, and the search result. */
public class HouseTest extends HouseTestSupport {

	private HouseActivity open() {
		return Robolectric.buildActivity(HouseActivity.class, intent(HouseActivity.class)).setup().get();
	}

	private static GoogleMap mapOf(HouseActivity house) {
		return ((SupportMapFragment) house.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The GPS fix comes at the next poll, three seconds on. */
	private static void fixAt(HouseActivity house, double lat, double lng) {
		Location here = new Location("gps");
		here.setLatitude(lat);
		here.setLongitude(lng);
		mapOf(house).setMyLocation(here);
		// Advancing the main looper by three seconds runs the pending poll at once, with no real
		// waiting.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	private static Marker markerAt(GoogleMap map, double lat, double lng) {
		for (Marker marker : map.getMarkers()) {
			// Matches within 0.00001 degrees rather than by equality, since the positions are
			// doubles; for example 25.0300 in the data matches 25.03.
			if (Math.abs(marker.getPosition().latitude - lat) < 0.00001 && Math.abs(marker.getPosition().longitude - lng) < 0.00001) {
				return marker;
			}
		}
		return null;
	}

	/** A pull up past the list's end, as a user asks for the next page. */
	private static void pullUp(ListView list) {
		// The list is measured and laid out at 480 by 8000 first, so the touch coordinates below
		// fall inside it.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		long t = SystemClock.uptimeMillis();
		// A single gesture with rising event times: down at y 3000, a short move to 2900, then a
		// long move up to y 100, then up.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 2900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void mapShowsTheHousesAroundAndOpensOne() throws Exception {
		final HouseActivity house = open();
		assertEquals("房屋", ((TextView) house.findViewById(R.id.shop_title)).getText().toString());
		final GoogleMap map = mapOf(house);
		fixAt(house, 25.03, 121.55);
		// Eight houses in view around the user (the ninth is across the river), and the user.
		waitFor("the houses on the map", new Callable<Boolean>() {
			public Boolean call() {
				// Nine markers: eight houses plus the user's own.
				return map.getMarkers().size() == 9;
			}
		});
		// The house at 25.0110, 121.4620 gets no marker.
		assertTrue(markerAt(map, 25.0110, 121.4620) == null);

		// This house shares the user's latitude; its window is still its own.
		Marker marker = markerAt(map, 25.0300, 121.5360);
		map.clickMarker(marker);
		View window = map.getInfoWindowView();
		assertNotNull(window);
		assertEquals("大安森林公園旁三房", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("3房2廳/2,680萬", ((TextView) window.findViewById(R.id.price)).getText().toString());

		// Tapping the info window starts the detail screen, and the lat extra carries the location
		// given by fixAt.
		map.clickInfoWindow(marker);
		Intent detail = shadowOf(house).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("ho_id"));
		assertEquals("8", detail.getStringExtra("cid"));
		assertEquals(25.03, detail.getDoubleExtra("lat", 0), 0.0001);
	}

	@Test
	public void listPagesTheHousesAndARowOpensOne() throws Exception {
		final HouseActivity house = open();
		house.findViewById(R.id.tab_list).performClick();
		final ListView list = (ListView) house.findViewById(R.id.data_list);
		// Before any map move the list asks for all houses, a page of eight at a time.
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				// Eight houses plus one more adapter row; the second page adds a single house,
				// giving 9 + 1.
				return list.getAdapter().getCount() == 8 + 1;
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
		pullUp(list);
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 9 + 1;
			}
		});
		// A row tap before any location fix opens the house without a start point.
		row(list, "信義區公寓").performClick();
		Intent detail = shadowOf(house).getNextStartedActivity();
		assertEquals("108", detail.getStringExtra("ho_id"));
		// With -1 as the default, this passes when no lat extra was put at all.
		assertEquals(-1, detail.getDoubleExtra("lat", -1), 0);
	}

	@Test
	public void searchResultShowsTheMatchesAndAnEmptyOne() throws Exception {
		final HouseActivity house = open();
		house.findViewById(R.id.tab_list).performClick();
		final ListView list = (ListView) house.findViewById(R.id.data_list);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 9;
			}
		});
		house.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(house).getNextStartedActivity();
		assertEquals(HouseSearchOneActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is opened with sl_id 3 and this screen's cid 8.
		assertEquals("3", search.getStringExtra("sl_id"));
		assertEquals("8", search.getStringExtra("cid"));

		// What the search screen leaves in Utility: elevator buildings in Da'an, 1000 to 3000.
		Utility.setSearchData("2~22,3~0,4~41~46_1000~3000&sys_id_sum=4", "1", "1", "100", "1001", "25.0300", "121.5430");
		shadowOf(house).receiveResult(search, Activity.RESULT_OK, null);
		waitFor("the matches", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && list.getVisibility() == View.VISIBLE;
			}
		});
		assertNotNull(row(list, "大安森林公園旁三房"));
		assertNotNull(row(list, "大安區兩房車位"));

		// Nothing matches: the blank message.
		Utility.setSearchData("2~23,4~0~0_0~0&sys_id_sum=", "1", "1", "100", "1001", "25.0300", "121.5430");
		shadowOf(house).receiveResult(search, Activity.RESULT_OK, null);
		waitFor("the blank message", new Callable<Boolean>() {
			public Boolean call() {
				return house.findViewById(R.id.blank_msg).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
	}

	/** GPS that never answers: after six polls a toast, and the map can still move without a crash. */
	@Test
	public void noLocationFix() throws Exception {
		HouseActivity house = open();
		// Sixteen seconds of main-looper time with no location set is enough for the screen to
		// stop polling and show the gps_error toast.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertEquals(house.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());
		final GoogleMap map = mapOf(house);
		// Moving the camera to 25.03, 121.55 loads the same nine markers as a GPS location does,
		// even though no location ever came.
		map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
				new com.google.android.gms.maps.model.LatLng(25.03, 121.55), 13));
		waitFor("the houses on the map", new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 9;
			}
		});
	}
}
