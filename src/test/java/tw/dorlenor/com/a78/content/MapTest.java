/*
 * Tests the places module end to end. MapListActivity loads three places from the stub, sorts them
 * by distance from a fix set on its own map, and gives up when no fix comes. A row opens
 * MapViewActivity, whose info window opens MapDetailActivity. Location permissions are granted
 * before every test, and at() builds the fixes. openList() waits for the asynchronously loaded
 * rows. Each screen the previous one started is read with next() and built from that intent.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import tw.dorlenor.com.a78.MapDetailActivity;
import tw.dorlenor.com.a78.MapListActivity;
import tw.dorlenor.com.a78.MapViewActivity;
import tw.dorlenor.com.a78.R;

/** Module 7 (the places, sorted by distance), the map of one place and its detail. */
public class MapTest extends ContentTestCase {

	@Before
	public void grantLocation() {
		// Granting both permissions on the shadow application lets the screens read fixes without
		// a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time like a live fix. Only latitude and longitude are set;
		// there is no accuracy or speed.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private MapListActivity openList() throws Exception {
		// The menu's extras: module "7", apid "107" and the title that the header must show.
		MapListActivity screen = Robolectric.buildActivity(MapListActivity.class, module(MapListActivity.class, "7", "107", "店家地圖")).setup().get();
		// setup() returns before the stub's reply, so the test polls until three rows are drawn.
		waitForRows((ListView) screen.findViewById(R.id.map_list), 3);
		return screen;
	}

	private static GoogleMap map(MapListActivity screen) {
		// The list screen's own map, with fragment id map2, whose location is the origin of the
		// sort.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map2)).getMap();
	}

	/** The places in the server's order; "排序" sorts them nearest first from the map's fix, with distances. */
	@Test
	public void placesSortByDistanceFromHere() throws Exception {
		MapListActivity screen = openList();
		ListView list = (ListView) screen.findViewById(R.id.map_list);
		assertEquals("店家地圖", text(screen, R.id.module_2_title_name));
		assertEquals(Arrays.asList("台北信義店", "台中公益店", "高雄站前店"), texts(list, R.id.item_map_name));
		assertEquals("台中市西區公益路二段", texts(list, R.id.item_map_address).get(1));
		// The stub sent fewer places than a full page, so the list offers no next page.
		assertFalse(refreshable(list));
		assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.item_map_distance).getVisibility());

		// The fix puts the third place nearest. The expected distances are 1.0 km to it and
		// something from 290.0 to 299.9 km to the farthest.
		map(screen).setMyLocation(at(22.6300, 120.3000));
		screen.findViewById(R.id.btn_share).performClick();
		// The sort is posted to the main looper, so it must run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消", text(screen, R.id.btn_share));
		assertEquals(Arrays.asList("高雄站前店", "台中公益店", "台北信義店"), texts(list, R.id.item_map_name));
		List<String> distances = texts(list, R.id.item_map_distance);
		assertEquals("1.0公里", distances.get(0));
		// The regex pins only the range and the single decimal, so small rounding in the distance
		// formula does not fail the test.
		assertTrue(distances.get(2), distances.get(2).matches("29\\d\\.\\d公里"));
		assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.item_map_distance).getVisibility());

		// A second press ends sorting and puts the label back.
		screen.findViewById(R.id.btn_share).performClick();
		assertEquals("排序", text(screen, R.id.btn_share));
	}

	/** No fix comes in six tries: sorting stops and says so. */
	@Test
	public void sortWithoutAFixGivesUp() throws Exception {
		MapListActivity screen = openList();
		screen.findViewById(R.id.btn_share).performClick();
		// Twenty seconds of simulated looper time lets every retry of the fix run out; no fix is
		// ever set in this test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(screen.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());
		assertEquals("排序", text(screen, R.id.btn_share));
		// After the failure the rows keep the server's order.
		assertEquals(Arrays.asList("台北信義店", "台中公益店", "高雄站前店"), texts((ListView) screen.findViewById(R.id.map_list), R.id.item_map_name));
	}

	/** A place opens on the map: marker, directions from here, the call, and the detail from the info window. */
	@Test
	public void placeOnTheMapGivesDirectionsCallAndDetail() throws Exception {
		MapListActivity list = openList();
		rows((ListView) list.findViewById(R.id.map_list)).get(0).performClick();
		Intent intent = next(list);
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());

		MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		// The place screen's fragment has id map, not map2 as on the list.
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("台北信義店", text(screen, R.id.module_2_title_name));
		Marker place = map.getMarkers().get(0);
		assertEquals(25.0330, place.getPosition().latitude, 0.0001);
		assertEquals("台北信義店", ((TextView) map.getInfoWindowView().findViewById(R.id.map_name)).getText().toString());

		screen.findViewById(R.id.map_nav).performClick();
		String route = next(screen).getDataString();
		// Before any fix the route carries only the destination, whose latitude begins 25.03, and
		// ends with the language parameter.
		assertTrue(route, route.startsWith("http://maps.google.com/maps?f=d&daddr=25.03") && route.endsWith("&hl=en"));
		shadowOf((LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(at(25.0478, 121.5170));
		// The simulated fix reaches the screen's location listener only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_share).performClick();
		Intent directions = next(screen);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The start point is written as latitude %20 longitude. 121.5170 prints as 121.517 because
		// a double's text drops the trailing zero.
		assertTrue(directions.getDataString(), directions.getDataString().contains("&saddr=25.0478%20121.517&daddr="));

		screen.findViewById(R.id.map_call).performClick();
		// The call button first asks for confirmation, with the number as the dialog message.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("0227208889", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler starts the call only once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = next(screen);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0227208889", call.getDataString());

		map.clickInfoWindow(place);
		Intent detail = next(screen);
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		MapDetailActivity page = Robolectric.buildActivity(MapDetailActivity.class, detail).setup().get();
		assertEquals("台北信義店", text(page, R.id.module_2_title_name));
		assertEquals("週一至週日 10:00-22:00", text(page, R.id.map_detail));
	}

	/** A place without a phone number has no call button. */
	@Test
	public void placeWithoutPhoneHasNoCall() throws Exception {
		MapListActivity list = openList();
		rows((ListView) list.findViewById(R.id.map_list)).get(1).performClick();
		// The second place has no phone number in the stub, so its map screen hides the call
		// button.
		MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, next(list)).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.map_call).getVisibility());
	}
}
