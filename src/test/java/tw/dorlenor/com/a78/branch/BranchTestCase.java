package tw.dorlenor.com.a78.branch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.BranchApi;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The branch ordering module (22) as the main menu opens it: login mode on, the goods screens of
 * store 3, and the member LC0005001 logged in unless a test logs out.
 */
public abstract class BranchTestCase extends AppTestCase {

	static final String MEMBER = "LC0005001";

	protected BranchApi api;

	@Before
	public void openModule() {
		api = BranchApi.sInstance;
		api.reset();
		api.orders.clear(); // the branch tests count their own orders; the seeded one is a push's
		Utility.setLoginSwitch(true);
		Utility.setTicketSwitch("0");
		login();
	}

	@After
	public void logout() {
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), null);
	}

	protected static void login() {
		AccountObject account = new AccountObject();
		account.card_num = MEMBER;
		account.name = "Amy Chen";
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), account);
	}

	/** The extras the goods screens pass to a goods of store 3. */
	protected static Intent goods(Class<? extends Activity> screen, String sgId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", "22");
		intent.putExtra("apid", "122");
		intent.putExtra("cid", "5");
		intent.putExtra("cps_id", "3");
		intent.putExtra("sg_id", sgId);
		intent.putExtra("info", "shop info");
		return intent;
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Row position of a list, as the list lays it out. */
	protected static View row(ListView list, int position) {
		return data(list).getView(position, null, list);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void waitText(final View root, final int id, final String expected) throws Exception {
		waitFor("\"" + expected + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) root.findViewById(id)).getText().toString().contains(expected);
			}
		});
	}

	protected static void waitText(Activity activity, int id, String expected) throws Exception {
		waitText(activity.getWindow().getDecorView(), id, expected);
	}

	/** The activity the screen started last (Robolectric does not start it). */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void waitCount(final ListView list, final int count) throws Exception {
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && data(list).getCount() == count;
			}
		});
	}

	/** Waits until the row at position shows text in its view id. */
	protected static void waitRow(final ListView list, final int position, final int id, final String expected) throws Exception {
		waitFor("row " + position + " \"" + expected + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return data(list).getCount() > position && text(row(list, position), id).contains(expected);
			}
		});
	}
}
