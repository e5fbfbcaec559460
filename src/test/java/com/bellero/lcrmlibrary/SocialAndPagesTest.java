/*
 * Robolectric tests that drive the member library's screens for Facebook login and connection, SMS
 * verification, forgotten passwords and the member web pages. Each test builds an activity from
 * the intent the previous screen started, acts on its views, and checks both the screen and the
 * stub CRM's member records read through crm.member. Facebook logins are completed by opening the
 * active Session by hand after the button tap. The @After hook clears that session between tests,
 * and the SMS test resets the fields it changed on member 5002.
 */
package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Facebook login and connect, SMS verification, forgotten password and the member pages. */
public class SocialAndPagesTest extends LcrmTestCase {

	/**
	 * Runs after every test, so a Facebook session opened in one test is not seen by the next.
	 */
	@After
	public void closeFacebook() {
		Session.setActiveSession(null);
	}

	/**
	 * Builds a GraphUser that has only id, name and email, as the user the Facebook login hands
	 * back.
	 */
	private static GraphUser facebookUser(String id, String name, String email) throws Exception {
		return new GraphUser(new JSONObject().put("id", id).put("name", name).put("email", email));
	}

	/** A new Facebook user logs in from the chooser: the server makes the member, who must complete the data. */
	@Test
	public void facebookLoginOfANewUser() throws Exception {
		// setup() runs the chooser through its lifecycle up to resume before the button is tapped.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
		tap(index, R.id.btn_fb_login);
		// The tap only starts the login; opening the session for fb-77 afterwards is what lets it
		// go on to the server.
		Session.openActiveSessionForUser(facebookUser("fb-77", "Eve Tsai", "eve@example.com"));
		assertEquals(index.getString(R.string.text_login_need_verify), tapAlertOk());
		// The stub CRM must now hold a member under fb_id fb-77 with the e-mail that the Facebook
		// user carried.
		Map<String, String> member = crm.member("fb_id", "fb-77");
		assertEquals("eve@example.com", member.get("email"));
		// The account stored on the device points at that new member's m_id and keeps the Facebook
		// id as its account.
		AccountObject account = LCRMUtility.getUserAccount(index);
		assertEquals(member.get("m_id"), account.m_id);
		assertEquals("fb-77", account.account);
		assertEquals(MemberEditSelectActivity.class.getName(), started(index).getComponent().getClassName());
	}

	/** Social accounts module: connect Facebook, then disconnect it. */
	@Test
	public void connectAndDisconnectFacebook() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		android.widget.ListView grid = (android.widget.ListView) member.findViewById(R.id.module_list);
		// The module grid is a ListView whose rows hold several module buttons, and the row is
		// built with getView rather than taken from the screen.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.module_3).performClick();
		final ConnectionActivity connect = Robolectric.buildActivity(ConnectionActivity.class, started(member)).setup().get();
		// Before any connection the screen shows the no-connection layout.
		assertEquals(View.VISIBLE, connect.findViewById(R.id.no_connect_layout).getVisibility());
		tap(connect, R.id.btn_fb);
		Session.openActiveSessionForUser(facebookUser("fb-amy", "Amy Chen", "amy@example.com"));
		waitFor("the connection", new Callable<Boolean>() {
			public Boolean call() {
				return connect.findViewById(R.id.sns_connect_layout).getVisibility() == View.VISIBLE;
			}
		});
		// Member 5001 is the one logged in, and both the server record and the stored account must
		// now carry fb-amy.
		assertEquals("fb-amy", crm.member("m_id", "5001").get("fb_id"));
		assertEquals("fb-amy", LCRMUtility.getUserAccount(connect).fb_id);
		tap(connect, R.id.btn_disconnect);
		waitFor("the disconnection", new Callable<Boolean>() {
			public Boolean call() {
				return connect.findViewById(R.id.no_connect_layout).getVisibility() == View.VISIBLE;
			}
		});
		// After disconnecting, the server keeps fb_id as an empty string rather than dropping the
		// field.
		assertEquals("", crm.member("m_id", "5001").get("fb_id"));
	}

	/** SMS verification to an edited number: the code goes to it and it is the number verified. */
	@Test
	public void smsVerificationOfAnEditedNumber() throws Exception {
		login("ben@example.com", "ben1234");
		// The dialog that follows login is dismissed so that later alerts are the SMS screen's
		// own.
		dialog().dismiss();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSVerifyActivity.class);
		intent.putExtra("phone", "0922333444");
		SMSVerifyActivity sms = Robolectric.buildActivity(SMSVerifyActivity.class, intent).setup().get();
		tap(sms, R.id.btn_edit_phone);
		type(sms, R.id.edit_my_phone, "0977888999");
		tap(sms, R.id.btn_confirm_edit);
		assertEquals(sms.getString(R.string.text_verify_email_hint3), tapAlertOk());
		// The stub keeps sent codes under member id and number, so finding one under
		// 5002/0977888999 shows it went to the edited number and not to 0922333444.
		type(sms, R.id.my_sms, crm.codes.get("5002/0977888999"));
		tap(sms, R.id.btn_sms_confirm);
		assertEquals(sms.getString(R.string.text_verify_sms_verify_finish), tapAlertOk());
		// The result the screen set tells its caller that verification finished.
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		Map<String, String> ben = crm.member("m_id", "5002");
		assertEquals("0977888999", ben.get("phone"));
		assertEquals("1", ben.get("phone_auth"));
		// Puts Ben's number and the three flags back to these values in the map crm.member
		// returned.
		ben.put("phone", "0922333444");
		ben.put("phone_auth", "0");
		ben.put("cert_enable", "0");
		ben.put("field_check", "0");
	}

	/** Forgotten password from the login screen: a known email is answered, an unknown one refused. */
	@Test
	public void forgottenPassword() throws Exception {
		ModeLoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModeLoginActivity.class)).setup().get();
		tap(login, R.id.get_pw);
		// The password screen is built from the intent the login screen started when get_pw was
		// tapped.
		GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class, started(login)).setup().get();
		type(get, R.id.input_email, "nobody@example.com");
		tap(get, R.id.btn_getpw);
		// The unknown address is refused and the screen stays open, so the same screen takes the
		// second address.
		assertEquals("No member has this email", tapAlertOk());
		type(get, R.id.input_email, "amy@example.com");
		tap(get, R.id.btn_getpw);
		assertEquals("Your password was sent to amy@example.com", tapAlertOk());
		assertTrue(get.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(get).getResultCode());
	}

	/** The rules page from the chooser and the member-rights explanation from the login screen. */
	@Test
	public void rulesAndRightsPages() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
		tap(index, R.id.rule);
		MemberPrivacyActivity privacy = Robolectric.buildActivity(MemberPrivacyActivity.class, started(index)).setup().get();
		final WebView rules = (WebView) privacy.findViewById(R.id.member_info);
		// The rules arrive as HTML data rather than a URL, so the wait looks at the last
		// loadDataWithBaseURL call.
		waitFor("the rules", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(rules).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("We keep your member data only to serve you."));

		// started(index) takes each started intent off the queue, so after this second tap it
		// returns the login screen's intent.
		tap(index, R.id.btn_normal_login);
		final LCRMActivity lcrm = Robolectric.buildActivity(LCRMActivity.class, started(index)).setup().get();
		tap(lcrm, R.id.btn_member_info);
		Intent page = started(lcrm);
		// The rights explanation is not loaded in place: LCRMActivity starts WebviewActivity with
		// the page's URL under the stub's base.
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(stub.base() + "/files/member_explain.html", page.getStringExtra("url"));
	}

	/** Personal info (module 5) and the member news page (module 6) load their module's URL. */
	@Test
	public void moduleWebPages() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		android.widget.ListView grid = (android.widget.ListView) member.findViewById(R.id.module_list);
		// One row view serves both clicks that follow.
		View row = grid.getAdapter().getView(1, null, grid);
		row.findViewById(R.id.module_2).performClick();
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, started(member)).setup().get();
		final WebView infoView = (WebView) info.findViewById(R.id.member_info);
		waitFor("the info page", new Callable<Boolean>() {
			public Boolean call() {
				return (stub.base() + "/files/member_info.html").equals(shadowOf(infoView).getLastLoadedUrl());
			}
		});
		row.findViewById(R.id.module_3).performClick();
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started(member)).setup().get();
		// The news WebView is added to webview_layout at run time, so the wait checks for a child
		// before reading its URL.
		final FrameLayout frame = (FrameLayout) web.findViewById(R.id.webview_layout);
		waitFor("the news page", new Callable<Boolean>() {
			public Boolean call() {
				return frame.getChildCount() > 0 && (stub.base() + "/files/member_news.html")
						.equals(shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
			}
		});
	}
}
