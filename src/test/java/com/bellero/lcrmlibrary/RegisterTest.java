/*
 * Walks the register flow. openRegister goes from the chooser's normal login to the register tab.
 * openForm fills the first step and builds the data form once its fields have loaded, and fill
 * types into a field row by index. The main test checks the stub's new member record. It then
 * verifies the email with the code the stub kept in crm.codes. The other tests check refusals: a
 * wrong code, a taken email and an empty required field.
 */
package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Registering from the login chooser, then verifying the email; the register form's checks. */
public class RegisterTest extends LcrmTestCase {

	/**
	 * Each call builds a fresh chooser with no extras, so the normal login's Intent carries the
	 * backafterlogin action that the assert pins down.
	 */
	private LCRMActivity openRegister() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
		tap(index, R.id.btn_normal_login);
		Intent normal = started(index);
		assertEquals("com.bellero.lcrm.backafterlogin", normal.getAction());
		LCRMActivity lcrm = Robolectric.buildActivity(LCRMActivity.class, normal).setup().get();
		tap(lcrm, R.id.btn_switch_register);
		return lcrm;
	}

	/**
	 * The email and a matching password are typed and the read box ticked. The next step's form
	 * then gets the email as an extra.
	 */
	private RegiserActivity openForm(LCRMActivity lcrm, String email) throws Exception {
		type(lcrm, R.id.register_account, email);
		type(lcrm, R.id.register_password, "new1234");
		type(lcrm, R.id.register_password_confirm, "new1234");
		tap(lcrm, R.id.btn_check_read);
		tap(lcrm, R.id.btn_register_next);
		Intent form = started(lcrm);
		assertEquals(email, form.getStringExtra("email"));
		final RegiserActivity register = Robolectric.buildActivity(RegiserActivity.class, form).setup().get();
		// The form's rows come from the server, and five children mean the field list has loaded.
		waitFor("the register form", new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) register.findViewById(R.id.data_layout)).getChildCount() == 5;
			}
		});
		return register;
	}

	/**
	 * Row indexes follow the form's field order: row 0 is the name, 1 the phone and 4 the address.
	 */
	private static void fill(Activity form, int row, String text) {
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.data_layout);
		((EditText) rows.getChildAt(row).findViewById(R.id.input_string)).setText(text);
	}

	/** A new member registers, is logged in, and verifies the email with the code the server sent. */
	@Test
	public void registerThenVerifyEmail() throws Exception {
		RegiserActivity register = openForm(openRegister(), "cara@example.com");
		LinearLayout rows = (LinearLayout) register.findViewById(R.id.data_layout);
		// The asterisk in the title marks the name as a required field.
		assertEquals("*Name:", ((TextView) rows.getChildAt(0).findViewById(R.id.field_title)).getText().toString());
		fill(register, 0, "Cara Wu");
		fill(register, 1, "0933555666");
		final View address = rows.getChildAt(4);
		// The first city's default area loads from the server before the city is changed.
		waitFor("the default area", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) address.findViewById(R.id.selcet_zone)).getText().toString().equals("Da'an District");
			}
		});
		address.findViewById(R.id.layout_select_city).performClick();
		ListView cities = (ListView) dialog().findViewById(R.id.dialog_list);
		// Clicking the row view itself picks city 1, and its areas load in turn.
		cities.getAdapter().getView(1, null, cities).performClick();
		waitFor("the city's areas", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) address.findViewById(R.id.selcet_zone)).getText().toString().equals("Lingya District");
			}
		});
		assertEquals("Kaohsiung City", ((TextView) address.findViewById(R.id.selcet_city)).getText().toString());
		((EditText) address.findViewById(R.id.input_string)).setText("2 Harbour Road");
		tap(register, R.id.btn_register_send);
		assertEquals("Welcome! Your membership was created.", tapAlertOk());
		// The member record is found by email. The city and area choices arrive as smcid and
		// smaid, and the street as field.7.
		Map<String, String> member = crm.member("email", "cara@example.com");
		assertEquals("Cara Wu", member.get("name"));
		assertEquals("new1234", member.get("password"));
		assertEquals("0933555666", member.get("phone"));
		assertEquals("2", member.get("smcid"));
		assertEquals("21", member.get("smaid"));
		assertEquals("2 Harbour Road", member.get("field.7"));

		// After the welcome alert the form starts email verification. The new member is already
		// stored as the logged-in account.
		Intent verify = started(register);
		assertEquals(EmailVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(member.get("m_id"), LCRMUtility.getUserAccount(register).m_id);
		final EmailVerifyActivity email = Robolectric.buildActivity(EmailVerifyActivity.class, verify).setup().get();
		tap(email, R.id.btn_next);
		// crm.codes is keyed by member id and email joined with a slash. The code appears once
		// btn_next's request reaches the stub.
		final String key = member.get("m_id") + "/cara@example.com";
		waitFor("the code", new Callable<Boolean>() {
			public Boolean call() {
				return crm.codes.containsKey(key);
			}
		});
		type(email, R.id.input_verify_code, crm.codes.get(key));
		tap(email, R.id.btn_confirm);
		assertEquals("Verified", tapAlertOk());
		assertTrue(email.isFinishing());
		// Verification returns RESULT_OK to its caller, and the stub sets both email_auth and
		// cert_enable.
		assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
		assertEquals("1", member.get("email_auth"));
		assertEquals("1", member.get("cert_enable"));
	}

	/** A wrong code leaves the member unverified. */
	@Test
	public void wrongCodeIsRefused() throws Exception {
		// This member is stored unverified, so the login shows the need-verify alert, which is
		// dismissed before verifying.
		login("ben@example.com", "ben1234");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_login_need_verify),
				((TextView) dialog().findViewById(R.id.alert_msg)).getText().toString());
		dialog().dismiss();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailVerifyActivity.class);
		intent.putExtra("email", "ben@example.com");
		EmailVerifyActivity email = Robolectric.buildActivity(EmailVerifyActivity.class, intent).setup().get();
		tap(email, R.id.btn_next);
		// 000 is not the code the stub issued.
		type(email, R.id.input_verify_code, "000");
		tap(email, R.id.btn_confirm);
		assertEquals("The verification code is wrong", tapAlertOk());
		// The refused code leaves email_auth at 0.
		assertEquals("0", crm.member("email", "ben@example.com").get("email_auth"));
	}

	/** A taken email stops at the first step; an empty required field stops the form. */
	@Test
	public void takenEmailAndEmptyRequiredField() throws Exception {
		LCRMActivity lcrm = openRegister();
		type(lcrm, R.id.register_account, "amy@example.com");
		type(lcrm, R.id.register_password, "x1");
		type(lcrm, R.id.register_password_confirm, "x1");
		tap(lcrm, R.id.btn_check_read);
		tap(lcrm, R.id.btn_register_next);
		// The taken email is refused at the first step with the server's message, and no next step
		// starts.
		assertEquals("This email is already registered", tapAlertOk());
		assertNull(shadowOf(lcrm).getNextStartedActivity());

		// A fresh register tab opens a form for a new email. Only the phone is filled, so the
		// required name stays empty.
		RegiserActivity register = openForm(openRegister(), "dan@example.com");
		fill(register, 1, "0900111222");
		tap(register, R.id.btn_register_send);
		// The form refuses with a toast, and the stub has no member with this email.
		assertEquals(register.getString(R.string.text_input_correct_data), ShadowToast.getTextOfLatestToast());
		assertNull(crm.member("email", "dan@example.com"));
	}
}
