/*
 * Drives the two search screens. The first lists the filter rows: location, type, features and
 * total price. The second picks one or more choices for a row; the test hands its result back with
 * receiveResult. start_search stores the criteria through Utility's static state. That state is
 * then read both by a new opening of the first screen and by the house screen, so it carries from
 * one screen to the next. openSearch returns only once every row shows its default, so no test
 * acts on rows that are still loading.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.HouseSearchOneActivity;
import tw.dorlenor.com.a78.HouseSearchTwoActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The house search filter: location, choices and a range, kept in Utility for the house screen. */
public class HouseSearchTest extends HouseTestSupport {

	private Activity openSearch() throws Exception {
		Intent intent = intent(HouseSearchOneActivity.class);
		// sl_id 3 matches what the house screen passes when it opens this one.
		intent.putExtra("sl_id", "3");
		final Activity search = Robolectric.buildActivity(HouseSearchOneActivity.class, intent).setup().get();
		final ListView rows = (ListView) search.findViewById(R.id.search_list);
		waitForRow(rows, "總價(萬)");
		// Each row shows its default once its choices have come.
		waitFor("the rows' defaults", new Callable<Boolean>() {
			public Boolean call() {
				// A range row starts at "all ~ all" and a choice row at "不限" until something is
				// picked.
				return valueOf(row(rows, "總價(萬)")).equals("all ~ all") && valueOf(row(rows, "類型")).equals("不限")
						&& valueOf(row(rows, "特色")).equals("不限");
			}
		});
		return search;
	}

	private static void pickInDialog(String text) throws Exception {
		// Idles the main looper so the latest dialog is the one just shown, then taps the row's
		// area_layout, which the dialog rows respond to.
		ShadowLooper.idleMainLooper();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.dialog_type_list);
		waitForRow(list, text);
		row(list, text).findViewById(R.id.area_layout).performClick();
	}

	@Test
	public void searchKeepsTheChosenAreaChoicesAndRange() throws Exception {
		Activity search = openSearch();
		ListView rows = (ListView) search.findViewById(R.id.search_list);
		assertEquals("不限", valueOf(row(rows, "類型")));

		// Location: one state, so the cities come first, then the city's areas.
		row(rows, "地點").performClick();
		// With one state, the location dialog lists cities first; picking the city refills the
		// latest dialog with that city's areas.
		pickInDialog("台北市");
		pickInDialog("信義區");
		// The shown location starts with a space before the city.
		assertEquals(" 台北市 信義區", valueOf(row(rows, "地點")));

		// A single choice on the second screen.
		row(rows, "類型").performClick();
		Intent two = shadowOf(search).getNextStartedActivity();
		assertEquals(HouseSearchTwoActivity.class.getName(), two.getComponent().getClassName());
		Activity choices = Robolectric.buildActivity(HouseSearchTwoActivity.class, two).setup().get();
		ListView options = (ListView) choices.findViewById(R.id.search_list);
		row(options, "電梯大樓").findViewById(R.id.data_layout).performClick();
		// A single choice marks the picked row and hides the mark on "不限".
		assertEquals(View.VISIBLE, row(options, "電梯大樓").findViewById(R.id.select).getVisibility());
		assertEquals(View.GONE, row(options, "不限").findViewById(R.id.select).getVisibility());
		choices.findViewById(R.id.confirm).performClick();
		assertTrue(choices.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so receiveResult
		// feeds it to the first screen.
		shadowOf(search).receiveResult(two, Activity.RESULT_OK, null);
		assertEquals("電梯大樓", valueOf(row(rows, "類型")));

		// A range in its dialog.
		row(rows, "總價(萬)").performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		row((ListView) range.findViewById(R.id.min_list), "1000").findViewById(R.id.data_layout).performClick();
		row((ListView) range.findViewById(R.id.max_list), "3000").findViewById(R.id.data_layout).performClick();
		range.findViewById(R.id.confirm).performClick();
		assertEquals("1000 ~ 3000", valueOf(row(rows, "總價(萬)")));

		search.findViewById(R.id.start_search).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Compared with rangeLeftAtAllIsNoFilter, the type row reads 2~22 instead of 2~0, the
		// range row carries _1000~3000 instead of _0~0, and sys_id_sum gets 4 only because the
		// range row was set.
		assertEquals("2~22,3~0,4~41~46_1000~3000&sys_id_sum=4", Utility.getSearchData());
		assertEquals("100", Utility.getSearchCity());
		assertEquals("1002", Utility.getSearchArea());
		// With an area picked, the search latitude is the area's (25.0320), not the location row's
		// 25.0330.
		assertEquals("25.0320", Utility.getSearchAreaLat());
		assertEquals(4, Utility.getSearchContent().size());

		// Opened again, the screen shows the kept criteria and keeps the county and state.
		Activity again = Robolectric.buildActivity(HouseSearchOneActivity.class, intent(HouseSearchOneActivity.class)).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.search_list);
		assertEquals("電梯大樓", valueOf(row(kept, "類型")));
		again.findViewById(R.id.start_search).performClick();
		// County and state stay at 1 even though no location was picked on this opening.
		assertEquals("1", Utility.getSearchCounty());
		assertEquals("1", Utility.getSearchState());
		assertEquals("1002", Utility.getSearchArea());
	}

	/** A range row left at "all" is sent as 0~0 and stays out of sys_id_sum. */
	@Test
	public void rangeLeftAtAllIsNoFilter() throws Exception {
		Activity search = openSearch();
		search.findViewById(R.id.start_search).performClick();
		assertEquals("2~0,3~0,4~0~0_0~0&sys_id_sum=", Utility.getSearchData());
		// No area picked: the search centre is the location row's.
		assertEquals("", Utility.getSearchArea());
		assertEquals("25.0330", Utility.getSearchAreaLat());
	}

	/** Multi choice: "any" clears the others, and the others clear "any". */
	@Test
	public void multiChoiceAnyExcludesTheOthers() throws Exception {
		Activity search = openSearch();
		ListView rows = (ListView) search.findViewById(R.id.search_list);
		row(rows, "特色").performClick();
		Intent two = shadowOf(search).getNextStartedActivity();
		// The features row opens the second screen with type 2, the multi choice mode.
		assertEquals(2, two.getIntExtra("type", 0));
		Activity choices = Robolectric.buildActivity(HouseSearchTwoActivity.class, two).setup().get();
		ListView options = (ListView) choices.findViewById(R.id.search_list);
		row(options, "近捷運").findViewById(R.id.data_layout).performClick();
		// Both picks stay marked, and picking either one clears "不限".
		row(options, "有車位").findViewById(R.id.data_layout).performClick();
		assertEquals(View.GONE, row(options, "不限").findViewById(R.id.select).getVisibility());
		choices.findViewById(R.id.confirm).performClick();
		shadowOf(search).receiveResult(two, Activity.RESULT_OK, null);
		assertEquals("近捷運,有車位", valueOf(row(rows, "特色")));
		search.findViewById(R.id.start_search).performClick();
		assertNotNull(Utility.getSearchData());
		// The data is passed as the message, so a failing prefix shows the full string. Each
		// chosen feature is its own pair (3~31, 3~32), unlike a single choice.
		assertTrue(Utility.getSearchData(), Utility.getSearchData().startsWith("2~0,3~31,3~32,4~0~0"));
	}
}
