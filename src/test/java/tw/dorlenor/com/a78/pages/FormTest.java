/*
 * Opens FormActivity with the menu's extras for module 12 and waits until form_layout holds the
 * ten children built from the stub's questions. The tests reach the inputs by child index: text
 * fields at 1 and 3, a radio group at 5, and a row of check boxes at 7. What was sent is read from
 * PagesApiState.formAnswers() at the size it had just before the send.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stub.PagesApiState;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.FormActivity;

/** The form module (12), opened as the menu opens it. */
public class FormTest extends AppTestCase {

	/**
	 * Set by open(apid) and read by each test after it. A new activity is built on every open.
	 */
	private Activity host;
	private LinearLayout form;

	private void open() throws Exception {
		open("112");
		waitFor("the questions", new Callable<Boolean>() {
			public Boolean call() {
				// The questions arrive after setup() returns. Exactly ten children means the whole
				// form is drawn.
				return form.getChildCount() == 10;
			}
		});
	}

	private void open(String apid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class);
		intent.putExtra("aid", "78");
		intent.putExtra("moid", "12");
		intent.putExtra("apid", apid);
		intent.putExtra("title", "看屋預約");
		host = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
		assertEquals("看屋預約", ((TextView) host.findViewById(R.id.module_2_title_name)).getText().toString());
		form = (LinearLayout) host.findViewById(R.id.form_layout);
	}

	@Test
	public void formIsFilledInAndSent() throws Exception {
		open();
		((EditText) form.getChildAt(1)).setText("王小明");
		((EditText) form.getChildAt(3)).setText("0912345678");
		RadioGroup room = (RadioGroup) form.getChildAt(5);
		// The stub's question preselects the second option.
		assertTrue(((RadioButton) room.getChildAt(1)).isChecked());
		((RadioButton) room.getChildAt(2)).performClick();
		LinearLayout time = (LinearLayout) form.getChildAt(7);
		((CheckBox) time.getChildAt(0)).performClick();
		((CheckBox) time.getChildAt(2)).performClick();
		// The new answer is appended, so this size becomes its index.
		int before = PagesApiState.formAnswers().size();
		host.findViewById(R.id.btn_send).performClick();
		waitFor("the form sent", new Callable<Boolean>() {
			public Boolean call() {
				// The screen finishes only after the send succeeds, so finishing signals that the
				// answer arrived.
				return host.isFinishing();
			}
		});
		assertEquals("已送出", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = PagesApiState.formAnswers().get(before);
		assertEquals("王小明", sent.get("name"));
		// Radio answers are sent as the option's label. Check boxes are joined with commas in
		// option order, e.g. first and third give the two labels separated by ",".
		assertEquals("三房", sent.get("room"));
		assertEquals("上午,晚上", sent.get("time"));
		// A field left blank is sent as an empty string, not left out.
		assertEquals("", sent.get("memo"));
	}

	/** A required field left empty is named and nothing is sent; maxlength bounds the input. */
	@Test
	public void requiredFieldLeftEmpty() throws Exception {
		open();
		EditText name = (EditText) form.getChildAt(1);
		name.setText("一二三四五六七八九十十一");
		// Eleven characters are typed and ten are kept: the field's maxlength cuts the rest.
		assertEquals(10, name.getText().length());
		int before = PagesApiState.formAnswers().size();
		host.findViewById(R.id.btn_send).performClick();
		// The name is filled, so the first empty required field named is the phone.
		assertEquals("請填寫「電話」", ShadowToast.getTextOfLatestToast());
		// The pause gives a stray send time to land before the count is compared.
		Thread.sleep(200);
		assertEquals(before, PagesApiState.formAnswers().size());
	}
}
