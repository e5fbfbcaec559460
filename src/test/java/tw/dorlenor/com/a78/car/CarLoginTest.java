/*
 * Tests CarLoginActivity, the car module's first screen. Depending on the stored login, the screen
 * shows either the login form or the member panel. A successful login writes the member's ID,
 * username and points through Utility's car getters, and logout clears them locally. Each test
 * opens the screen with the extras of module 24 and checks the activity started by each button
 * through nextStarted.
 */
package tw.dorlenor.com.a78.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.dorlenor.com.a78.CarGetPwdActivity;
import tw.dorlenor.com.a78.CarLoginActivity;
import tw.dorlenor.com.a78.CarOrderInfoActivity;
import tw.dorlenor.com.a78.CarRentActivity;
import tw.dorlenor.com.a78.CarRentMemberActivity;
import tw.dorlenor.com.a78.CarSignInActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.WebViewActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** The car module's first screen, opened by the main menu's module 24. */
public class CarLoginTest extends CarTestCase {

	/**
	 * Supplies the title, aid and module extras of module 24.
	 */
	private static CarLoginActivity open() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarLoginActivity.class);
		intent.putExtra("title", "租車");
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", "24");
		intent.putExtra("apid", "124");
		intent.putExtra("cid", "6");
		return Robolectric.buildActivity(CarLoginActivity.class, intent).setup().get();
	}

	private static void login(CarLoginActivity activity, String id, String pwd) {
		((EditText) activity.findViewById(R.id.username)).setText(id);
		((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
		tap(activity.findViewById(R.id.login));
	}

	/** Nobody logged in: the form; a member logs in, sees the points and gets the member rental. */
	@Test
	public void memberLogsIn() throws Exception {
		CarLoginActivity activity = open();
		// With no stored login, the form shows and the member panel is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logout_layout).getVisibility());
		// Each guest link starts its own screen: the non-member rental, password recovery and
		// sign-up.
		tap(activity.findViewById(R.id.no_member));
		assertEquals(CarRentActivity.class.getName(), nextStarted(activity));
		tap(activity.findViewById(R.id.forget_pwd));
		assertEquals(CarGetPwdActivity.class.getName(), nextStarted(activity));
		tap(activity.findViewById(R.id.sign_in));
		assertEquals(CarSignInActivity.class.getName(), nextStarted(activity));

		login(activity, "A123456789", "pass1234");
		waitFor("the member panel", () -> activity.findViewById(R.id.logout_layout).getVisibility() == View.VISIBLE);
		// After login the member's ID, username and points are stored in Utility.
		assertEquals("M0001", Utility.carGetMemberID());
		assertEquals("A123456789", Utility.carGetUsername());
		assertEquals("8", Utility.carGetPoint());
		assertEquals("帳號（身分證字號）：A123456789", text(activity, R.id.user_id));
		assertEquals("您的紅利點數有 8 點", text(activity, R.id.point));
		assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rent_info).getVisibility());
		// The account field is cleared once the panel replaces the form.
		assertEquals("", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		// Login also opens the member rental at once.
		assertEquals(CarRentMemberActivity.class.getName(), nextStarted(activity));
	}

	/** A space in the account is refused at once; a wrong password shows the server's message. */
	@Test
	public void loginErrors() throws Exception {
		CarLoginActivity activity = open();
		// A trailing space is refused before any request is sent.
		login(activity, "A123456789 ", "pass1234");
		assertNotNull(alert("帳密輸入錯誤"));
		login(activity, "A123456789", "pass12345");
		waitForAlert("帳號或密碼錯誤");
		// A failed login stores no member ID.
		assertEquals("", Utility.carGetMemberID());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
	}

	/** A stored login opens on the member panel: rent, my orders, logout (local). */
	@Test
	public void memberPanelAndLogout() throws Exception {
		// The login is stored before open(), so the screen starts on the member panel.
		loginAsSeedMember();
		CarLoginActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_layout).getVisibility());
		assertEquals("您的紅利點數有 8 點", text(activity, R.id.point));
		tap(activity.findViewById(R.id.rent));
		assertEquals(CarRentMemberActivity.class.getName(), nextStarted(activity));
		tap(activity.findViewById(R.id.rent_info));
		assertEquals(CarOrderInfoActivity.class.getName(), nextStarted(activity));

		// Logout clears the stored ID and username without a server call.
		tap(activity.findViewById(R.id.logout));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logout_layout).getVisibility());
		assertEquals("", Utility.carGetMemberID());
		assertEquals("", Utility.carGetUsername());
	}

	/** Change password is the portal's page, in the app's web screen. */
	@Test
	public void changePasswordOpensThePortalPage() throws Exception {
		loginAsSeedMember();
		CarLoginActivity activity = open();
		tap(activity.findViewById(R.id.change_pw));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The page address is built from the stub's base address.
		String url = stub.base() + "/portal/app/scr_app_001.aspx";
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals("變更密碼", intent.getStringExtra("title"));

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The screen adds its WebView as the first child of webview_layout.
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview_layout)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(text(web, R.id.module_2_title_name).equals("變更密碼"));
	}
}
