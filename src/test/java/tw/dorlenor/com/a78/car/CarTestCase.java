package tw.dorlenor.com.a78.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stub.CarApi;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The car rental's tests: the car server back at its seed data, nobody logged in. */
public abstract class CarTestCase extends AppTestCase {

	@Before
	public void resetCar() {
		CarApi.reset();
		Utility.carLogout();
	}

	/** Logged in as the seed member, as the login screen leaves it. */
	protected static void loginAsSeedMember() {
		Utility.carSetLoginData("A123456789", "pass1234", "M0001");
		Utility.carSetPoint("8");
	}

	/** The alert on screen with this message, or null. */
	protected static AlertDialog alert(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Waits for the alert with this message and taps its button. */
	protected static void confirm(final String message, int button) throws Exception {
		waitFor("the alert " + message, () -> alert(message) != null);
		alert(message).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void waitForAlert(final String message) throws Exception {
		waitFor("the alert " + message, () -> alert(message) != null);
	}

	protected static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor("text " + text, () -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view and runs what its tap posts (the choice dialogs are shown by a handler). */
	protected static void tap(View view) {
		view.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps row n of the list in the choice dialog on screen. */
	protected static void pickRow(int n) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.branch_list);
		tap(list.getAdapter().getView(n, null, list));
	}

	/** The texts of the rows of the choice dialog on screen. */
	protected static java.util.List<String> rows() {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.branch_list);
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(row.findViewById(R.id.area_name) != null ? R.id.area_name : R.id.detail_name);
			rows.add(name.getText().toString());
		}
		return rows;
	}

	/** The activity the screen opened last, by class, or null. */
	protected static String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
