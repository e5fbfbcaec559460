package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.LcrmTestCase;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.ContentApi;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The content modules' tests: the member session as the start leaves it (no one logged in, this
 * device's wmid known), the stub's content records fresh from their seed.
 */
public abstract class ContentTestCase extends LcrmTestCase {

	@Before
	public void freshContent() {
		ContentApi.reload();
		Utility.setWMID("1001");
	}

	/** The list's rows (headers and footers left out), each as its adapter draws it. */
	protected static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	/** The text of the view id in each row of the list. */
	protected static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Waits until the list has at least n rows. */
	protected static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).size() >= n;
			}
		});
	}

	/** Whether the list still offers a next page (false once a short page arrived). */
	protected static boolean refreshable(ListView list) throws Exception {
		Field refreshable = com.bellero.lcrmlibrary.view.RefreshListView.class.getDeclaredField("isRefreshable");
		refreshable.setAccessible(true);
		return refreshable.getBoolean(list);
	}

	/** The screen's login button opened the member library's login: the member logs in there. */
	protected static void loginFrom(Activity screen, String email, String password) throws Exception {
		screen.findViewById(tw.dorlenor.com.a78.R.id.btn_login).performClick();
		Intent intent = next(screen);
		assertEquals(ModeLoginActivity.class.getName(), intent.getComponent().getClassName());
		final ModeLoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class, intent).setup().get();
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.account)).setText(email);
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.pw)).setText(password);
		login.findViewById(com.bellero.lcrmlibrary.R.id.btn_login).performClick();
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return LCRMUtility.getUserAccount(login) != null;
			}
		});
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen the activity started last. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The menu's extras for a module. */
	protected static Intent module(Class<?> screen, String moid, String apid, String title) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		if (title != null)
			intent.putExtra("title", title);
		return intent;
	}
}
