package com.bellero.couponmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.CouponApi;
import tw.dorlenor.com.a78.AppTestCase;

/**
 * The coupon module's tests: the module is opened as the main menu opens module 28 (coupon
 * Utility given the app's API host and AID, CouponActivity with the module row's extras), against
 * the coupon records of the in-process stub server, back at their seed for every test.
 */
public abstract class CouponTestCase extends AppTestCase {

	/** The member the coupon screens know by card number (stubs/data/lcrm.properties). */
	protected static final String CARD = "LC0005001";

	protected CouponApi coupons;

	@Before
	public void openModuleSetting() {
		coupons = CouponApi.records();
		coupons.reset();
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), null);
		com.bellero.couponmodule.tool.Utility.setAPIHost(tw.dorlenor.com.a78.tool.Utility.getAPIHost());
		com.bellero.couponmodule.tool.Utility.setAID(tw.dorlenor.com.a78.tool.Utility.getAID());
	}

	/** The coupon list as the menu opens it for the coupon module of app 78 (stubs/data/app.properties). */
	protected CouponActivity openModule() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("title", "優惠券");
		intent.putExtra("aid", "78");
		intent.putExtra("moid", "28");
		intent.putExtra("apid", "128");
		intent.putExtra("cid", "7");
		CouponActivity list = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
		rowsOf(list, R.id.coupon_list, 5);
		return list;
	}

	/** A member logged in on this device, as the member library stores one. */
	protected static AccountObject logIn() {
		AccountObject account = new AccountObject();
		account.card_num = CARD;
		account.name = "Amy Chen";
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), account);
		return account;
	}

	/** The screen that the activity started, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity activity, Class<T> screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("a started screen", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!screen.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** Waits until the list shows count rows (the footer not counted). */
	protected static ListView rowsOf(Activity activity, int id, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && rows(list) == count;
			}
		});
		return list;
	}

	protected static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getFooterViewsCount();
	}

	/** The text of a view of the list's row. */
	protected static String rowText(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row of the list as a user does. */
	protected static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	/** Lays the list out with its footer in view and drags it up past the footer, as a user pulls for more. */
	protected static void pullUp(RefreshableListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 90, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 90, 100, 0));
	}

	/** Waits until the view's text is the given one. */
	protected static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor("\"" + expected + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}
}
