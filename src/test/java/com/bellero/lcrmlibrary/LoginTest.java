/*
 * Drives the library's login screens under Robolectric against the stub CRM server that the base
 * class runs. Each test builds an activity from an Intent whose extras pick the entry mode:
 * isStart, isIndex with isMember, or no extras at all. It then types into the form and taps a
 * button. Finally it checks the stored account, the last broadcast intent or the next activity
 * started. Tests that stop the stub restart it in a finally block, so later tests still find a
 * running server.
 */
package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Session start, the start's login gate (ModeLoginActivity) and the login errors. */
public class LoginTest extends LcrmTestCase {

	/**
	 * The isStart extra marks the session start and hint is the text the gate shows, as the next
	 * test checks. setup() takes the activity through create, start and resume, so the form is
	 * ready for typing.
	 */
	private ModeLoginActivity startGate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class);
		intent.putExtra("hint", "Members only");
		intent.putExtra("isStart", true);
		return Robolectric.buildActivity(ModeLoginActivity.class, intent).setup().get();
	}

	/** get_time set the offset and the native secret: the key is the one the CRM host checks. */
	@Test
	public void sessionStartSignsRequestsWithTheSharedSecret() throws Exception {
		// The key built from the shared secret must equal the one the library's Utility derives.
		// No account is stored yet, so a fresh session begins logged out.
		assertEquals(expectedKey(), com.bellero.lcrm.tool.Utility.getAPIKey());
		assertNull(LCRMUtility.getUserAccount(RuntimeEnvironment.getApplication()));
	}

	/** A member logs in at the start: the account is stored and LOGIN_COMPLETED carries it. */
	@Test
	public void loginAtTheStartBroadcastsTheAccount() throws Exception {
		final ModeLoginActivity login = startGate();
		// The hint extra from startGate reaches the datas view unchanged.
		assertEquals("Members only", ((TextView) login.findViewById(R.id.datas)).getText().toString());
		type(login, R.id.account, "amy@example.com");
		type(login, R.id.pw, "amy1234");
		tap(login, R.id.btn_login);
		// The login reply arrives after the tap returns, so the test waits until the gate finishes
		// before asserting anything.
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The stored account holds the stub's record for this email: id 5001, the name and the
		// login address.
		AccountObject account = LCRMUtility.getUserAccount(login);
		assertEquals("5001", account.m_id);
		assertEquals("Amy Chen", account.name);
		assertEquals("amy@example.com", account.account);
		// Only the last broadcast is checked, so the completion broadcast must be the final one
		// sent. It must carry the whole account, card number included.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent done = sent.get(sent.size() - 1);
		assertEquals(LCRM.ACTION_LOGIN_COMPLETED, done.getAction());
		assertEquals("LC0005001", ((AccountObject) done.getSerializableExtra(LCRM.ACCOUNT)).card_num);
	}

	/** A wrong password: the server's message shows, nothing is stored and the form stays. */
	@Test
	public void wrongPasswordShowsTheMessage() throws Exception {
		ModeLoginActivity login = startGate();
		type(login, R.id.account, "amy@example.com");
		type(login, R.id.pw, "nope");
		tap(login, R.id.btn_login);
		// The server's error text must match the message tapAlertOk returns for the alert.
		assertEquals("Wrong email or password", tapAlertOk());
		assertNull(LCRMUtility.getUserAccount(login));
		// The gate stays open with the form, so the member can try again.
		assertTrue(!login.isFinishing());
	}

	/** The menu's member entry through the mode login: a login goes on to the member centre, and later entries go straight there. */
	@Test
	public void modeLoginFromTheMemberMenu() throws Exception {
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class);
		// isIndex and isMember both true mark the menu path: after a login it forwards to the
		// member centre instead of only finishing.
		menu.putExtra("isIndex", true);
		menu.putExtra("isMember", true);
		ModeLoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class, menu).setup().get();
		type(login, R.id.account, "amy@example.com");
		type(login, R.id.pw, "amy1234");
		tap(login, R.id.btn_login);
		Intent centre = started(login);
		assertEquals(MemberActivity.class.getName(), centre.getComponent().getClassName());
		// The centre gets the logged-in account under the account extra.
		assertEquals("5001", ((AccountObject) centre.getSerializableExtra("account")).m_id);

		// The first login left an account stored. So a second entry with isIndex false skips the
		// form, starts the centre at once and finishes.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class);
		again.putExtra("isIndex", false);
		again.putExtra("isMember", true);
		ModeLoginActivity second = Robolectric.buildActivity(ModeLoginActivity.class, again).setup().get();
		assertEquals(MemberActivity.class.getName(), started(second).getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	/** The chooser's normal login for the member entry opens the member centre. */
	@Test
	public void normalLoginOpensTheMemberCentre() throws Exception {
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		menu.putExtra("isMember", true);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, menu).setup().get();
		// The chooser's normal login starts LCRMActivity. The started Intent is reused to build
		// it, so its action and extras carry over.
		tap(index, R.id.btn_normal_login);
		LCRMActivity lcrm = Robolectric.buildActivity(LCRMActivity.class, started(index)).setup().get();
		type(lcrm, R.id.sign_account, "amy@example.com");
		type(lcrm, R.id.sign_password, "amy1234");
		// With the isMember extra set on the chooser, a login here leads to the member centre.
		tap(lcrm, R.id.btn_login);
		Intent centre = started(lcrm);
		assertEquals(MemberActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("Amy Chen", ((AccountObject) centre.getSerializableExtra("account")).name);
	}

	/** Back at the start asks to exit and reports LOGIN_FAILED; elsewhere Back just leaves. */
	@Test
	public void backAtTheStartAndElsewhere() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		start.putExtra("isStart", true);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, start).setup().get();
		// The first Back at the start shows the exit question. The negative button dismisses it.
		// Idling the main looper runs the click's posted work before the second Back.
		index.onBackPressed();
		android.app.AlertDialog exit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		index.onBackPressed();
		// After a declined exit the chooser is still running, and Back shows the question again.
		assertTrue(!index.isFinishing());
		exit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Confirming the exit makes LOGIN_FAILED the last broadcast and finishes the chooser.
		assertEquals(LCRM.ACTION_LOGIN_FAILED, sent.get(sent.size() - 1).getAction());
		assertTrue(index.isFinishing());

		// A mode login with no extras is not the start, so Back finishes it without asking.
		ModeLoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class)).setup().get();
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	/** The register tab's rights link opens the member rights page, which shows the explanation link. */
	@Test
	public void memberRightsPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCRMActivity.class);
		// backafterlogin is the action the chooser's normal login sends, as RegisterTest checks.
		intent.setAction("com.bellero.lcrm.backafterlogin");
		LCRMActivity lcrm = Robolectric.buildActivity(LCRMActivity.class, intent).setup().get();
		tap(lcrm, R.id.btn_switch_register);
		tap(lcrm, R.id.register_hint);
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, started(lcrm)).setup().get();
		final android.webkit.WebView page = (android.webkit.WebView) info.findViewById(R.id.member_info);
		// The rights page loads the explanation file from the stub's base URL. The wait ends when
		// the WebView's last loaded URL matches it.
		waitFor("the rights page", new Callable<Boolean>() {
			public Boolean call() {
				return (stub.base() + "/files/member_explain.html").equals(shadowOf(page).getLastLoadedUrl());
			}
		});
	}

	/** With the CRM host down the login fails quietly and the form stays; once it is back the same tap logs in. */
	@Test
	public void loginWhileTheHostIsDown() throws Exception {
		final ModeLoginActivity login = startGate();
		type(login, R.id.account, "amy@example.com");
		type(login, R.id.pw, "amy1234");
		// With the stub stopped every request fails. The finally block restarts it even if the tap
		// or the wait throws.
		stub.stop();
		try {
			tap(login, R.id.btn_login);
			// This wait is a fixed pause of 1500 ms: the condition turns true once the clock
			// passes until, which gives the failing requests time to end.
			final long until = System.currentTimeMillis() + 1500;
			waitFor("the failed tries", new Callable<Boolean>() {
				public Boolean call() {
					return System.currentTimeMillis() > until;
				}
			});
		} finally {
			stub.start();
		}
		// The failed tries stored nothing and left the gate open.
		assertNull(LCRMUtility.getUserAccount(login));
		assertTrue(!login.isFinishing());
		// The same form still holds its typed values, so one more tap logs in once the server is
		// back.
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("5001", LCRMUtility.getUserAccount(login).m_id);
	}
}
