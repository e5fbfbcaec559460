package tw.dorlenor.com.a78;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.bellero.lcrmlibrary.tool.LCRM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

import stub.StubServer;

/**
 * Base of the app's tests: the in-process stub server with every host setting pointed at it, and
 * the permissions a user grants the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = StubServer.startInProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Each screen's login receiver is closed to other apps, which could hand it a forged account. */
	@After
	public void loginReceiversStayInTheApp() {
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(LCRM.ACTION_LOGIN_COMPLETED)) {
				assertTrue(receiver.broadcastReceiver + " is exported", (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
	}

	/** Pulls the list past its end, as a user does to load the next page. */
	protected static void pull(android.widget.ListView list) throws Exception {
		java.lang.reflect.Field listener = com.bellero.lcrmlibrary.view.RefreshListView.class.getDeclaredField("refreshListener");
		listener.setAccessible(true);
		((com.bellero.lcrmlibrary.view.RefreshListView.OnRefreshListener) listener.get(list)).onRefresh();
	}

	/** The list's own adapter, without the header and footer rows. */
	protected static android.widget.ListAdapter data(android.widget.ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Runs the main looper until done is true, for at most ten seconds. */
	protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
		waitFor(what, done, 10);
	}

	/** Runs the main looper until done is true, for at most the given seconds. */
	protected static void waitFor(String what, Callable<Boolean> done, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
