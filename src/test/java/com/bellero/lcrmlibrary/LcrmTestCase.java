package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import stub.LcrmApi;
import tw.dorlenor.com.a78.AppTestCase;

/**
 * The member library's tests: the session is started as LogoActivity starts it (get_time on the
 * CRM host, then the secret from the native library), against the in-process stub server.
 */
public abstract class LcrmTestCase extends AppTestCase {

	protected LcrmApi crm;

	@Before
	public void startSession() throws Exception {
		crm = LcrmApi.get();
		// an account left from before, which the session signs out
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), new AccountObject());
		LCRM.initLCRM(RuntimeEnvironment.getApplication(), System.getProperty("crm.host"), "78");
		waitFor("the session's key", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Utility.getAPIKey().equals(expectedKey()) && LCRMUtility.getUserAccount(RuntimeEnvironment.getApplication()) == null;
			}
		});
	}

	/** The key the CRM host accepts now: md5 of the 100 s step and the lcrm.secret setting. */
	protected static String expectedKey() throws Exception {
		String data = (System.currentTimeMillis() / 1000 / 100) + System.getProperty("lcrm.secret");
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))));
	}

	/** The dialog now showing, once one shows. */
	protected static Dialog dialog() throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the library's alert dialog (view_message_alert), and its OK tapped. */
	protected static String tapAlertOk() throws Exception {
		Dialog dialog = dialog();
		String text = ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString();
		dialog.findViewById(R.id.btn_ok).performClick();
		return text;
	}

	/** Logs a member in through the start's login screen; the stored account. */
	protected static AccountObject login(String email, String password) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class);
		intent.putExtra("isStart", true);
		final ModeLoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class, intent).setup().get();
		type(login, R.id.account, email);
		type(login, R.id.pw, password);
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return LCRMUtility.getUserAccount(login) != null;
			}
		});
		return LCRMUtility.getUserAccount(login);
	}

	/** The member centre as the main menu's member entry opens it, once its modules are in. */
	protected static MemberActivity openCentre(String email, String password) throws Exception {
		login(email, password);
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		menu.putExtra("isIndex", false);
		menu.putExtra("isMember", true);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, menu).setup().get();
		Intent centre = started(index);
		assertEquals(MemberActivity.class.getName(), centre.getComponent().getClassName());
		final MemberActivity member = Robolectric.buildActivity(MemberActivity.class, centre).setup().get();
		waitFor("the module grid", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) member.findViewById(R.id.module_list)).getAdapter().getCount() > 0;
			}
		});
		return member;
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The next activity the screen started, once it has started one. */
	protected static Intent started(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("a started screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
