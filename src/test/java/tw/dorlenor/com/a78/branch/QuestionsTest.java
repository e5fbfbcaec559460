/*
 * Tests the goods' question screens against the branch stub. questions() builds the intent for
 * BranchQuestionActivity, and ask() fills and sends the question dialog that the screen's button
 * opens. Each test then checks the rows shown and the last question the stub stored in
 * api.questions. Tests add their own entries to api.questions before starting a screen, so those
 * rows are in place when the screen loads.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.BranchApi;
import tw.dorlenor.com.a78.BranchGoodsMoreAcivity;
import tw.dorlenor.com.a78.BranchMyQuestionActivity;
import tw.dorlenor.com.a78.BranchQuestionActivity;
import tw.dorlenor.com.a78.R;

/** A goods' questions and answers, asking one, and my questions with their thread. */
public class QuestionsTest extends BranchTestCase {

	/**
	 * Every intent gets mode 1. The member's fb_id is added only when member is true; the guest
	 * test leaves it out and also logs out.
	 */
	private Intent questions(String sgId, boolean member) {
		Intent intent = goods(BranchQuestionActivity.class, sgId);
		if (member) {
			intent.putExtra("fb_id", MEMBER);
		}
		intent.putExtra("mode", 1);
		return intent;
	}

	/**
	 * Reads the fields through dialog(), so it relies on the tap having shown the question dialog
	 * at once.
	 */
	private void ask(android.app.Activity screen, String question, boolean secret) {
		tap(screen, R.id.btn_login);
		((EditText) dialog().findViewById(R.id.question_input)).setText(question);
		((CheckBox) dialog().findViewById(R.id.check_is_hide)).setChecked(secret);
		dialog().findViewById(R.id.btn_send_question).performClick();
	}

	/** Public questions with their answers; the member asks a private one, which then shows. */
	@Test
	public void readAndAsk() throws Exception {
		// Goods "1" starts with a single seeded question that has an answer.
		BranchQuestionActivity page = start(BranchQuestionActivity.class, questions("1", true));
		ListView list = (ListView) page.findViewById(R.id.question_list);
		waitCount(list, 1);
		View row = row(list, 0);
		assertEquals("陳小華", text(row, R.id.user_name));
		assertEquals("紅茶可以做少冰嗎？", text(row, R.id.user_question));
		assertEquals(View.VISIBLE, row.findViewById(R.id.answer_layout).getVisibility());
		assertEquals("可以，請在規格選擇冰塊。", text(row, R.id.answer_content));
		// A member is offered the add-question button rather than the login.
		assertEquals(page.getString(R.string.add_question), text(page, R.id.btn_login_text));

		// An empty question is refused with a toast, and nothing reaches the stub.
		ask(page, "", false);
		assertEquals(page.getString(R.string.add_question_title), ShadowToast.getTextOfLatestToast());
		// The private question is still listed for its asker, and it shows as row 0, above the
		// older one.
		ask(page, "可以外送嗎？", true);
		waitCount(list, 2);
		assertEquals("可以外送嗎？", text(row(list, 0), R.id.user_question));
		// The last entry of the stub's list is the question just sent.
		BranchApi.Question asked = api.questions.get(api.questions.size() - 1);
		assertEquals(MEMBER, asked.fb_id);
		assertEquals("1", asked.is_secret);
		assertEquals("1", asked.sg_id);
	}

	/** A guest reads this goods' public questions only and is offered the login. */
	@Test
	public void guestReadsPublicQuestionsOfTheGoods() throws Exception {
		// A public question by another member on goods "3" must not appear on goods "1".
		BranchApi.Question other = new BranchApi.Question();
		other.cpq_id = "9";
		other.sg_id = "3";
		other.cps_id = "3";
		other.fb_id = "M0003";
		other.name = "林";
		other.problem = "咖啡豆產地？";
		// pdt is in seconds, hence the division of the millisecond clock.
		other.pdt = Long.toString(System.currentTimeMillis() / 1000);
		other.is_secret = "0";
		api.questions.add(other);
		logout();
		BranchQuestionActivity page = start(BranchQuestionActivity.class, questions("1", false));
		ListView list = (ListView) page.findViewById(R.id.question_list);
		waitCount(list, 1);
		assertEquals("紅茶可以做少冰嗎？", text(row(list, 0), R.id.user_question));
		// Without a member the button offers the login instead of a question.
		assertEquals(page.getString(R.string.login_lcrm), text(page, R.id.btn_login_text));
	}

	/** My questions list what the member asked; one opens its thread, where the member asks again. */
	@Test
	public void myQuestionsAndAThread() throws Exception {
		// A question by the member on goods "3"; it is the row the my-questions list must show.
		BranchApi.Question mine = new BranchApi.Question();
		mine.cpq_id = "7";
		mine.sg_id = "3";
		mine.cps_id = "3";
		mine.fb_id = MEMBER;
		mine.name = "Amy Chen";
		mine.problem = "有冰的嗎？";
		mine.pdt = Long.toString(System.currentTimeMillis() / 1000);
		mine.is_secret = "0";
		api.questions.add(mine);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchGoodsMoreAcivity.class);
		intent.putExtra("title", "my questions");
		// With type 3 the screen lists the member's questions in branch_qa_list.
		intent.putExtra("type", 3);
		intent.putExtra("moid", "22");
		intent.putExtra("apid", "122");
		intent.putExtra("cid", "5");
		intent.putExtra("cps_id", "3");
		BranchGoodsMoreAcivity page = start(BranchGoodsMoreAcivity.class, intent);
		ListView list = (ListView) page.findViewById(R.id.branch_qa_list);
		waitCount(list, 1);
		assertEquals("美式咖啡", text(row(list, 0), R.id.good_name));
		assertEquals("台北車站店", text(row(list, 0), R.id.good_branch));
		// Clicking a row opens that question's thread, identified by its cpq_id.
		row(list, 0).performClick();
		Intent thread = started(page);
		assertEquals(BranchMyQuestionActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("7", thread.getStringExtra("cpq_id"));

		BranchMyQuestionActivity one = start(BranchMyQuestionActivity.class, thread);
		ListView questions = (ListView) one.findViewById(R.id.question_list);
		waitCount(questions, 1);
		assertEquals("美式咖啡", text(one, R.id.good_name));
		assertEquals("有冰的嗎？", text(row(questions, 0), R.id.user_question));
		// A question asked from the thread is stored under the thread's goods, "3", not under the
		// goods of the earlier test.
		ask(one, "要等多久？", false);
		waitCount(questions, 2);
		BranchApi.Question asked = api.questions.get(api.questions.size() - 1);
		assertEquals("3", asked.sg_id);
		assertTrue(asked.problem.equals("要等多久？"));
	}
}
