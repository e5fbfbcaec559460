/*
 * Drives the start sequence from LogoActivity under Robolectric while changing stub server
 * properties through set. After each test, restore puts those properties back and clears the
 * activations recorded by AppApi. nextScreen waits, with a limit in seconds, for the intent an
 * activity starts, because the splash opens its next screen from a delayed thread. The tests
 * follow the plain path to MainActivity, the stop flag, the activation code and the login gate, in
 * which a login broadcast stands in for the member library.
 */
package tw.dorlenor.com.a78.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Properties;
import java.util.concurrent.Callable;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import stub.AppApi;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.LogoActivity;
import tw.dorlenor.com.a78.MainActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.VerifyActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** The start: splash, server sync, activation, login gate, then the main menu. */
public class StartTest extends AppTestCase {

	/**
	 * Starting values of the properties changed through set; only the first set of each name is
	 * kept, and an absent property comes back as an empty string.
	 */
	private final Properties saved = new Properties();

	private void set(String name, String value) {
		if (!saved.containsKey(name)) {
			saved.setProperty(name, stub.data.getProperty(name, ""));
		}
		stub.data.setProperty(name, value);
	}

	@After
	public void restore() {
		stub.data.putAll(saved);
		// Activation records live in the stub AppApi, so without this a later test would start
		// already activated.
		AppApi.activated.clear();
	}

	/** The screen the activity opens next, waiting for the start's delayed thread. */
	static Intent nextScreen(final Activity activity, int seconds) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				// The intent is removed from Robolectric's queue, so calling this twice on the
				// same activity, as the login test does, waits for a second, new screen.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		}, seconds);
		return next[0];
	}

	@Test
	public void splashSyncsWithTheServerAndOpensTheMenu() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The label shows the installed version, which the menu test also treats as 1.0.
		assertEquals("Ver. 1.0", ((TextView) logo.findViewById(R.id.app_ver)).getText().toString());

		Intent next = nextScreen(logo, 15);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The sync stored a device id and the layout data the stub server gives, whose laid is
		// "4".
		assertTrue(Utility.getWMID().length() > 0);
		assertEquals("4", Utility.getAPPLayoutData().laid);
		final LogoActivity splash = logo;
		waitFor("the splash to close", new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
	}

	@Test
	public void stoppedServiceShowsItsMessageAndCloses() throws Exception {
		set("app.78.account.stop", "1");
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		final ViewFlipper flipper = (ViewFlipper) logo.findViewById(R.id.logo_switcher);
		waitFor("the stop page", new Callable<Boolean>() {
			public Boolean call() {
				// Child 1 of the flipper is the stop page holding the server's message.
				return flipper.getDisplayedChild() == 1;
			}
		});
		assertEquals("系統維護中，暫停服務", ((TextView) logo.findViewById(R.id.app_msg)).getText().toString());
		logo.findViewById(R.id.close_app).performClick();
		// The close button finishes the splash at once, so no wait is needed.
		assertTrue(logo.isFinishing());
	}

	@Test
	public void activationCodeGatesTheApp() throws Exception {
		set("app.78.verify.required", "1");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = nextScreen(logo, 15);
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());

		// Built from the intent the splash started, so the verify screen gets the same extras.
		final VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		((EditText) verify.findViewById(R.id.verify_code)).setText("WRONG");
		((Button) verify.findViewById(R.id.btn_send)).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf copes with a dialog that has no message; the check waits for this
				// refusal text, not just any dialog.
				return dialog != null && "認證碼錯誤".equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});

		((EditText) verify.findViewById(R.id.verify_code)).setText("A78-2026");
		((Button) verify.findViewById(R.id.btn_send)).performClick();
		next = nextScreen(verify, 15);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A correct code is recorded as activated under the key "78" in the stub.
		assertTrue(AppApi.activated.containsKey("78"));
	}

	@Test
	public void loginGateOpensTheMenuAfterLogin() throws Exception {
		set("app.78.account.app_sign_request", "1");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = nextScreen(logo, 15);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isStart", false));

		final String wmid = Utility.getWMID();
		// Removed first so that the later wait can only pass through a binding made by this login.
		AppApi.members.remove(wmid);
		AccountObject account = new AccountObject();
		account.card_num = "M0001";
		account.name = "王小明";
		account.photo = "";
		// Sends the login-completed broadcast with the account; the waiting splash reacts by
		// opening the menu.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.bellero.lcrmlibrary.LOGIN_COMPLETED").putExtra("account", account));
		next = nextScreen(logo, 5);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(LCRMUtility.getUserAccount(logo));
		waitFor("the member bound to the device", new Callable<Boolean>() {
			public Boolean call() {
				return AppApi.members.containsKey(wmid);
			}
		});
		// The member's card number is what is bound to the device, under the field fb_id.
		assertEquals("M0001", AppApi.members.get(wmid).get("fb_id"));
	}
}
