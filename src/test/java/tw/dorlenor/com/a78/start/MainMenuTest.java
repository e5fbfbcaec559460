/*
 * Opens MainActivity under Robolectric against the stub server (stub.data properties) and waits
 * until the module list holds 13 rows. It then taps modules and checks the Intent the menu starts
 * next, or the dialog it shows. set records each property's value from before the test, and the
 * @After restore puts it back, so every test starts from the same server data. tap(n) turns a
 * module index into row n/2 and its left or right button.
 */
package tw.dorlenor.com.a78.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Properties;
import java.util.concurrent.Callable;

import com.bellero.couponmodule.CouponActivity;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.ArticleListActivity;
import tw.dorlenor.com.a78.GirlActivity;
import tw.dorlenor.com.a78.HouseActivity;
import tw.dorlenor.com.a78.MainActivity;
import tw.dorlenor.com.a78.MapViewActivity;
import tw.dorlenor.com.a78.NewShoppingCartActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingCartActivity;
import tw.dorlenor.com.a78.WebViewActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** The main menu: its modules from the server, and what a tap on each kind of module opens. */
public class MainMenuTest extends AppTestCase {

	/**
	 * Property values from before the test, keyed by property name; only the first set of a name
	 * is recorded, so a second set in one test still restores the starting value.
	 */
	private final Properties saved = new Properties();
	private MainActivity menu;
	private ListView list;

	private void set(String name, String value) {
		if (!saved.containsKey(name)) {
			// A property that was absent is saved, and later restored, as an empty string.
			saved.setProperty(name, stub.data.getProperty(name, ""));
		}
		stub.data.setProperty(name, value);
	}

	@After
	public void restore() {
		// putAll only overwrites the names changed through set; other properties keep whatever
		// they hold.
		stub.data.putAll(saved);
	}

	private void openMenu() throws Exception {
		// setup() runs the activity through create, start and resume, but the modules arrive from
		// the server later, so the list is polled.
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the module list", new Callable<Boolean>() {
			public Boolean call() {
				// Looked up again on each check, since the view may not be there on the first one.
				list = (ListView) menu.findViewById(R.id.module_list);
				// 13 rows means the whole module list is in, two modules to a row, so up to 26
				// modules.
				return list != null && list.getAdapter().getCount() == 13;
			}
		});
	}

	/** Taps the menu's module at index n (two to a row: even left, odd right). */
	private Intent tap(int n) throws Exception {
		// getView builds a fresh row for row n/2; for example n = 23 gives row 11, and because 23
		// is odd the right button item_module2 is clicked.
		View row = list.getAdapter().getView(n / 2, null, list);
		row.findViewById(n % 2 == 0 ? R.id.item_module1 : R.id.item_module2).performClick();
		// A one-element array lets the anonymous Callable hand back the intent, since it can only
		// capture final variables.
		final Intent[] next = new Intent[1];
		waitFor("the module's screen", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from Robolectric's queue, so each tap
				// sees only the intent its own click started.
				next[0] = shadowOf(menu).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void modulesOpenTheirScreensWithTheirExtras() throws Exception {
		openMenu();
		// Index 1 is row 0, right column.
		Intent list2 = tap(1);
		assertEquals(ArticleListActivity.class.getName(), list2.getComponent().getClassName());
		assertEquals("102", list2.getStringExtra("apid"));
		assertEquals("文章列表", list2.getStringExtra("title"));

		Intent house = tap(23);
		assertEquals(HouseActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("8", house.getStringExtra("cid"));

		// Index 24 is row 12, left column, the last row of the 13.
		assertEquals(GirlActivity.class.getName(), tap(24).getComponent().getClassName());
	}

	@Test
	public void linkModuleOpensItsPageFromTheServer() throws Exception {
		openMenu();
		Intent web = tap(10);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(stub.base() + "/files/site.html", web.getStringExtra("url"));
		assertEquals("官方網站", web.getStringExtra("title"));
	}

	@Test
	public void mapAndShareModulesUseTheirContent() throws Exception {
		openMenu();
		Intent map = tap(18);
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("title").length() > 0);

		Intent share = tap(19);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share module starts a chooser, so the text sits on the wrapped send intent in
		// EXTRA_INTENT, not on the chooser itself.
		assertEquals("推薦你這個 App", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void phoneModuleAsksBeforeCalling() throws Exception {
		openMenu();
		// Row 7, right button, is module 15. tap() is not used because this module shows a dialog
		// instead of starting an activity, so tap() would wait for an intent that never comes.
		View row = list.getAdapter().getView(7, null, list);
		row.findViewById(R.id.item_module2).performClick();
		waitFor("the call dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("撥打電話 0227001234？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cartModulesAskTheSwitchFirst() throws Exception {
		openMenu();
		// module 14 sits in the right column
		Intent cart = tap(5);
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		// The login switch is read after each tap: the first cart module leaves it false, the
		// branch cart leaves it true.
		assertFalse(Utility.getLoginSwitch());

		Intent branch = tap(6);
		assertEquals(NewShoppingCartActivity.class.getName(), branch.getComponent().getClassName());
		assertEquals("5", branch.getStringExtra("cid"));
		assertTrue(Utility.getLoginSwitch());
	}

	@Test
	public void couponAndMemberModulesOpenTheirLibraries() throws Exception {
		// No member account is stored before the menu opens, so the member module's flags come
		// from a signed-out start.
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), null);
		LCRMUtility.clearUserAccount(RuntimeEnvironment.getApplication());
		openMenu();
		Intent coupon = tap(8);
		assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
		// After the tap, the coupon library's own Utility must hold the same API host as the
		// app's.
		assertEquals(Utility.getAPIHost(), com.bellero.couponmodule.tool.Utility.getAPIHost());
		assertEquals("1", coupon.getStringExtra("type"));

		// module 29 sits in the right column
		Intent member = tap(9);
		assertEquals(IndexActivity.class.getName(), member.getComponent().getClassName());
		assertTrue(member.getBooleanExtra("isIndex", false));
		assertTrue(member.getBooleanExtra("isMember", false));
	}

	@Test
	public void newerVersionOnTheServerAsksToUpdate() throws Exception {
		set("app.78.account.android_version", "2.0");
		openMenu();
		// Read without waiting, so the update dialog must already be up when setup() returns.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());

		// A three-part version newer than the installed 1.0 asks too.
		set("app.78.account.android_version", "1.0.1");
		openMenu();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new activity was built, so the latest dialog must be a new one, not the first one left
		// over.
		assertNotSame(dialog, again);
		assertEquals(menu.getString(R.string.update_title), shadowOf(again).getTitle().toString());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		openMenu();
		// Back shows the exit question rather than finishing the activity.
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.dialog_exit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
