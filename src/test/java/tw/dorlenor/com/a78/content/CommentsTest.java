/*
 * Tests the comment screens against the stub content server: comments on an article, the module 8
 * message board, and the replies to one message. On each screen the comment box stays hidden until
 * the member logs in from that screen. Text is sent through the shared helper, and the test waits
 * for the list to reload with the new entry. It then checks the stored data in ContentApi.
 * Replying to a message updates that message's reply count, and the board shows the new count once
 * its window regains focus.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.ContentApi;
import tw.dorlenor.com.a78.MessageListActivity;
import tw.dorlenor.com.a78.MessageReplyActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ReplyActivity;

/** The comments on an article, the message board (module 8) and the replies to a message. */
public class CommentsTest extends ContentTestCase {

	/**
	 * All three screens send text through the button with the facebook_comment id; this helper
	 * fills the box and clicks that button without waiting.
	 */
	private static void send(android.app.Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edit_comment)).setText(text);
		screen.findViewById(R.id.facebook_comment).performClick();
	}

	/** An article's comments; a member logs in from the screen and comments; the next list holds it. */
	@Test
	public void memberCommentsOnAnArticle() throws Exception {
		Intent intent = module(ReplyActivity.class, "1", "101", null).putExtra("cid", "1001");
		ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.reply_list);
		waitForRows(list, 1);
		assertEquals(Arrays.asList("小美"), texts(list, R.id.reply_user_name));
		assertEquals(Arrays.asList("看起來好好吃！"), texts(list, R.id.reply_user_contet));
		assertEquals(View.GONE, screen.findViewById(R.id.no_reply_layout).getVisibility());
		// Before login the comment box is hidden, so a visitor can read the comments but cannot
		// add one.
		assertEquals(View.GONE, screen.findViewById(R.id.reply_layout).getVisibility());

		loginFrom(screen, "amy@example.com", "amy1234");
		waitFor("the comment box", visible(screen, R.id.reply_layout));
		// The percent sign must come through unchanged both in the list and in the stored comment.
		send(screen, "我也想吃 100%");
		waitForRows(list, 2);
		assertEquals("我也想吃 100%", texts(list, R.id.reply_user_contet).get(1));
		assertEquals("Amy Chen", texts(list, R.id.reply_user_name).get(1));
		// The box is emptied after a successful send.
		assertEquals("", ((EditText) screen.findViewById(R.id.edit_comment)).getText().toString());
		List<Map<String, String>> stored = ContentApi.comments.get("1001");
		assertEquals(2, stored.size());
		assertEquals("我也想吃 100%", stored.get(1).get("user_memo"));
		// Commenting sets the refresh flag in the refresh shared preferences, which the test reads
		// directly.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("refresh", Context.MODE_PRIVATE).getBoolean("refresh", false));
	}

	/** An article nobody commented on shows the empty note, and offers no next page. */
	@Test
	public void articleWithoutCommentsSaysSo() throws Exception {
		Intent intent = module(ReplyActivity.class, "2", "102", null).putExtra("cid", "2003");
		ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.reply_list);
		waitFor("the empty list", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !refreshable(list);
			}
		});
		// The empty list has no rows, and the screen shows the no-reply layout instead.
		assertEquals(0, rows(list).size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_reply_layout).getVisibility());
	}

	/** Module 8: the board newest first with reply counts; a member logs in and posts; the board reloads with it. */
	@Test
	public void memberPostsOnTheMessageBoard() throws Exception {
		MessageListActivity board = Robolectric.buildActivity(MessageListActivity.class, module(MessageListActivity.class, "8", "108", "留言板")).setup().get();
		ListView list = (ListView) board.findViewById(R.id.message_list);
		waitForRows(list, 2);
		assertEquals(Arrays.asList("新品 100% 推薦", "請問週末有營業嗎？"), texts(list, R.id.message_content));
		assertEquals(Arrays.asList("小華", "阿明"), texts(list, R.id.message_username));
		// The first row's count shows a plus sign and the second row's shows 1.
		assertEquals(Arrays.asList("+", "1"), texts(list, R.id.reply_count));
		assertEquals(View.GONE, board.findViewById(R.id.no_reply_layout).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.btn_login).getVisibility());

		loginFrom(board, "amy@example.com", "amy1234");
		waitFor("the comment bar", visible(board, R.id.reply_layout));
		// Empty text is not sent: no dialog appears, which the next check relies on.
		send(board, "");
		assertEquals(null, ShadowDialog.getLatestDialog());
		send(board, "今天有開嗎？");
		// A progress dialog appears while the message is posting, and the check after the reload
		// expects it to be gone.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitForRows(list, 3);
		// The board lists newest first, so the new message is row 0, while the store appends it at
		// index 2.
		assertEquals("今天有開嗎？", texts(list, R.id.message_content).get(0));
		assertEquals("Amy Chen", texts(list, R.id.message_username).get(0));
		assertEquals(3, texts(list, R.id.message_content).size());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		List<Map<String, String>> stored = ContentApi.messages.get("108");
		assertEquals("今天有開嗎？", stored.get(2).get("answer"));
		assertEquals("801", stored.get(2).get("cid"));
	}

	/** A message's replies; a member logs in from the reply screen and replies; the board learns of it. */
	@Test
	public void memberRepliesToAMessage() throws Exception {
		MessageListActivity board = Robolectric.buildActivity(MessageListActivity.class, module(MessageListActivity.class, "8", "108", "留言板")).setup().get();
		ListView messages = (ListView) board.findViewById(R.id.message_list);
		waitForRows(messages, 2);
		// Row 1 is the older message, which is index 0 in the store; the reply count checked later
		// reads that entry.
		rows(messages).get(1).findViewById(R.id.message_content_layout).performClick();
		Intent intent = next(board);
		assertEquals(MessageReplyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("8001", intent.getStringExtra("ct_id"));

		MessageReplyActivity screen = Robolectric.buildActivity(MessageReplyActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.reply_list);
		waitForRows(list, 1);
		assertEquals("留言板", text(screen, R.id.module_2_title_name));
		assertEquals(Arrays.asList("有的，週末照常營業。"), texts(list, R.id.reply_user_contet));
		assertEquals(View.GONE, screen.findViewById(R.id.reply_layout).getVisibility());

		loginFrom(screen, "amy@example.com", "amy1234");
		waitFor("the reply box", visible(screen, R.id.reply_layout));
		send(screen, "謝謝！");
		waitForRows(list, 2);
		assertEquals(Arrays.asList("店長", "Amy Chen"), texts(list, R.id.reply_user_name));
		// One reply already existed, so the new reply raises that message's stored count to 2.
		assertEquals("2", ContentApi.messages.get("108").get(0).get("ct_count"));

		// Focus coming back to the board's window makes it reload, so its second row should then
		// show the new count of 2.
		screen(board).dispatchWindowFocusChanged(true);
		waitFor("the board's new count", new Callable<Boolean>() {
			public Boolean call() {
				// The list is looked up again on each check rather than held from before the
				// reload.
				return texts((ListView) screen(board).findViewById(R.id.message_list), R.id.reply_count).equals(Arrays.asList("+", "2"));
			}
		});
	}

	private static View screen(android.app.Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Returns a condition for waitFor that is true once the view with this id is visible, such as
	 * the comment box after login.
	 */
	private static Callable<Boolean> visible(final android.app.Activity screen, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}
}
