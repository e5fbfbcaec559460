/*
 * Tests the password-recovery and sign-up screens against the car stub, whose CarApi records the
 * members, the SMS sent and the check codes. Sign-up runs through layouts step_2 to step_4 of one
 * activity. Each click that calls the server is followed by waitFor or waitForAlert, while local
 * format checks raise their alert at once. The last test stops the stub to show what happens when
 * the server is unreachable.
 */
package tw.dorlenor.com.a78.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.CarApi;
import tw.dorlenor.com.a78.CarGetPwdActivity;
import tw.dorlenor.com.a78.CarRentActivity;
import tw.dorlenor.com.a78.CarSignInActivity;
import tw.dorlenor.com.a78.R;

/** Forgotten password and sign-up, from the screens the login screen opens. */
public class CarAccountTest extends CarTestCase {

	/** The ID is checked, then the server sends the password by SMS. */
	@Test
	public void forgottenPasswordIsSentBySms() throws Exception {
		CarGetPwdActivity activity = Robolectric.buildActivity(CarGetPwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.field_id)).setText("A12345678");
		activity.findViewById(R.id.send).performClick();
		assertNotNull(alert("請輸入正確格式之身分證字號"));
		assertTrue(CarApi.sms().isEmpty());

		((EditText) activity.findViewById(R.id.field_id)).setText("A123456789");
		activity.findViewById(R.id.send).performClick();
		confirm("已將您的密碼發送至您的手機門號！", OK);
		assertTrue(activity.isFinishing());
		assertEquals("A123456789: 您的密碼為 pass1234", CarApi.sms().get(0));
	}

	@Test
	public void forgottenPasswordOfAnUnknownIdShowsTheServersMessage() throws Exception {
		// An ID the stub does not know returns the server's message, and the screen stays open.
		CarGetPwdActivity activity = Robolectric.buildActivity(CarGetPwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.field_id)).setText("Z987654321");
		activity.findViewById(R.id.send).performClick();
		waitForAlert("查無此帳號");
		assertFalse(activity.isFinishing());
	}

	/** Rules, form, SMS code (resent once), then the non-member rental. */
	@Test
	public void signUpConfirmsTheSmsCode() throws Exception {
		CarSignInActivity activity = Robolectric.buildActivity(CarSignInActivity.class).setup().get();
		// The rules arrive from the server, so the test waits for their text.
		waitFor("the rules", () -> text(activity, R.id.member_rule).startsWith("會員條款"));
		activity.findViewById(R.id.agree).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step_2_layout).getVisibility());
		fill(activity, "張 志明", "C123456789", "secret99", "secret99", "0933111222", "chang@example.com");
		activity.findViewById(R.id.step_2_next).performClick();
		waitFor("the code step", () -> activity.findViewById(R.id.step_3_layout).getVisibility() == View.VISIBLE);
		// Step 2 already stores the member, still unverified, with the code sent by SMS.
		CarApi.Member member = CarApi.member("C123456789");
		assertEquals("張 志明", member.name);
		assertEquals("chang@example.com", member.email);
		assertFalse(member.verified);

		// The first code is kept. After the resend there are two SMS, and the newest ends with the
		// member's current code.
		String first = member.checkCode;
		activity.findViewById(R.id.get_code_again).performClick();
		waitForAlert("驗證碼已重新發送");
		assertEquals(2, CarApi.sms().size());
		assertTrue(CarApi.sms().get(1).endsWith(member.checkCode));

		((EditText) activity.findViewById(R.id.comfirm_code)).setText(first.equals(member.checkCode) ? "x" : first);
		activity.findViewById(R.id.step_3_next).performClick();
		waitForAlert("驗證碼錯誤");
		((EditText) activity.findViewById(R.id.comfirm_code)).setText(member.checkCode);
		// The current code moves to step 4 and marks the member verified in the stub.
		activity.findViewById(R.id.step_3_next).performClick();
		waitFor("the last step", () -> activity.findViewById(R.id.step_4_layout).getVisibility() == View.VISIBLE);
		assertTrue(CarApi.member("C123456789").verified);

		activity.findViewById(R.id.step_4_next).performClick();
		assertEquals(CarRentActivity.class.getName(), nextStarted(activity));
	}

	/** The form's checks: a bad e-mail, unequal passwords, a taken ID; nothing is sent for the first two. */
	@Test
	public void signUpFormChecks() throws Exception {
		CarSignInActivity activity = Robolectric.buildActivity(CarSignInActivity.class).setup().get();
		activity.findViewById(R.id.agree).performClick();
		fill(activity, "張志明", "C123456789", "secret99", "secret99", "0933111222", "chang at example");
		activity.findViewById(R.id.step_2_next).performClick();
		// The e-mail check is local, so its alert is there without waiting.
		assertNotNull(alert("請輸入正確格式之Email"));

		fill(activity, "張志明", "C123456789", "secret99", "secret98", "0933111222", "chang@example.com");
		activity.findViewById(R.id.step_2_next).performClick();
		assertNotNull(alert("確認密碼欄位是否與密碼欄位內容相同"));
		// Unequal passwords are also caught locally, so no member is created.
		assertEquals(null, CarApi.member("C123456789"));

		// A123456789 is the ID the stub already has, so the server refuses it and the form stays
		// on step 2.
		fill(activity, "王小明", "A123456789", "secret99", "secret99", "0933111222", "ming2@example.com");
		activity.findViewById(R.id.step_2_next).performClick();
		waitForAlert("此身分證字號已註冊");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step_2_layout).getVisibility());
	}

	/**
	 * Sets the six sign-up fields, in the order they are given.
	 */
	private static void fill(CarSignInActivity activity, String name, String id, String pwd, String confirm,
			String tel, String email) {
		((EditText) activity.findViewById(R.id.user_name)).setText(name);
		((EditText) activity.findViewById(R.id.user_id)).setText(id);
		((EditText) activity.findViewById(R.id.user_pwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.user_pwd_confirm)).setText(confirm);
		((EditText) activity.findViewById(R.id.user_tel)).setText(tel);
		((EditText) activity.findViewById(R.id.user_email)).setText(email);
	}

	/** A server that does not answer: after its tries the request offers to reconnect. */
	@Test
	public void unreachableServerOffersReconnect() throws Exception {
		CarGetPwdActivity activity = Robolectric.buildActivity(CarGetPwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.field_id)).setText("A123456789");
		// The stub is restarted in finally so later tests find the server even if this one fails.
		stub.stop();
		try {
			activity.findViewById(R.id.send).performClick();
			waitForAlert(activity.getString(R.string.dialog_connect_err));
		} finally {
			stub.start();
		}
		assertTrue(CarApi.sms().isEmpty());
		assertFalse(activity.isFinishing());
	}
}
