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

	private ModeLoginActivity startGate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class);
		intent.putExtra("hint", "Members only");
		intent.putExtra("isStart", true);
		return Robolectric.buildActivity(ModeLoginActivity.class, intent).setup().get();
	}

	/** get_time set the offset and the native secret: the key is the one the CRM host checks. */
	@Test
	public void sessionStartSignsRequestsWithTheSharedSecret() throws Exception {
		assertEquals(expectedKey(), com.bellero.lcrm.tool.Utility.getAPIKey());
		assertNull(LCRMUtility.getUserAccount(RuntimeEnvironment.getApplication()));
	}

	/** A member logs in at the start: the account is stored and LOGIN_COMPLETED carries it. */
	@Test
	public void loginAtTheStartBroadcastsTheAccount() throws Exception {
		final ModeLoginActivity login = startGate();
		assertEquals("Members only", ((TextView) login.findViewById(R.id.datas)).getText().toString());
		type(login, R.id.account, "amy@example.com");
		type(login, R.id.pw, "amy1234");
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		AccountObject account = LCRMUtility.getUserAccount(login);
		assertEquals("5001", account.m_id);
		assertEquals("Amy Chen", account.name);
		assertEquals("amy@example.com", account.account);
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
		assertEquals("Wrong email or password", tapAlertOk());
		assertNull(LCRMUtility.getUserAccount(login));
		assertTrue(!login.isFinishing());
	}
}
