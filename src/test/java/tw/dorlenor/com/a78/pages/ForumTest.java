/*
 * Tests the forum module's four screens, each built straight from module() extras plus the ids its
 * parent screen would pass. Where a screen opens another, the test checks the started intent's
 * extras instead of following it. Rows are found by their text through row() and waitForRow().
 * row() gives null when no row matches. The comment test stands in for the member library: it
 * stores an account and sends the login broadcast that the topic screen listens for. It then
 * checks what the stub recorded through PagesApiState.comments().
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.PagesApiState;
import tw.dorlenor.com.a78.Article3SearchActivity;
import tw.dorlenor.com.a78.Article3TopicCommentActivity;
import tw.dorlenor.com.a78.Article3TopicListActivity;
import tw.dorlenor.com.a78.Article3TypeListActivity;
import tw.dorlenor.com.a78.R;

/** The forum module (15): categories, topics, search, and a member's comment. */
public class ForumTest extends HouseTestSupport {

	/**
	 * Extras for module 15 under app 78. Each test adds cid, clt_id, cl_id or search as the screen
	 * needs.
	 */
	private static Intent module(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("aid", "78");
		intent.putExtra("moid", "15");
		intent.putExtra("apid", "115");
		intent.putExtra("title", "討論區");
		return intent;
	}

	private static ListView listOf(Activity screen) {
		return (ListView) screen.findViewById(R.id.article_list);
	}

	private static void waitForCount(final ListView list, final int rows) throws Exception {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter holds one more item than the topics, so 2 topics means a count of 3.
				// Equality also fails if rows are doubled.
				return list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	@Test
	public void categoriesOpenTheirTopicsAndTheSearch() throws Exception {
		Activity types = Robolectric.buildActivity(Article3TypeListActivity.class, module(Article3TypeListActivity.class)).setup().get();
		waitForRow(listOf(types), "買房心得");
		// A category row also shows how many topics it holds.
		assertNotNull(row(listOf(types), "2 篇主題"));
		row(listOf(types), "買房心得").performClick();
		Intent topics = shadowOf(types).getNextStartedActivity();
		assertEquals(Article3TopicListActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals("9", topics.getStringExtra("cid"));
		// cid names the module's content and clt_id the category. Both go on to the topic list.
		assertEquals("1", topics.getStringExtra("clt_id"));
		assertEquals("買房心得", topics.getStringExtra("title"));

		((EditText) types.findViewById(R.id.edit_search)).setText("裝潢");
		types.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(types).getNextStartedActivity();
		assertEquals(Article3SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search box's text travels as the "search" extra. The search itself runs on the next
		// screen.
		assertEquals("裝潢", search.getStringExtra("search"));
	}

	@Test
	public void topicsOfACategoryOpenTheirComments() throws Exception {
		Intent intent = module(Article3TopicListActivity.class);
		intent.putExtra("cid", "9");
		intent.putExtra("clt_id", "1");
		Activity topics = Robolectric.buildActivity(Article3TopicListActivity.class, intent).setup().get();
		waitForCount(listOf(topics), 2);
		// The search over cid 9 finds this topic, yet the clt_id 1 list leaves it out.
		assertNull(row(listOf(topics), "老屋翻新預算"));
		row(listOf(topics), "第一次買房要注意什麼？").performClick();
		Intent comments = shadowOf(topics).getNextStartedActivity();
		assertEquals(Article3TopicCommentActivity.class.getName(), comments.getComponent().getClassName());
		// cl_id picks the topic whose comments open, and cid is passed along unchanged.
		assertEquals("11", comments.getStringExtra("cl_id"));
		assertEquals("9", comments.getStringExtra("cid"));
	}

	@Test
	public void searchFindsTheMatchingTopicsOrNone() throws Exception {
		Intent intent = module(Article3SearchActivity.class);
		intent.putExtra("cid", "9");
		intent.putExtra("search", "裝潢");
		Activity search = Robolectric.buildActivity(Article3SearchActivity.class, intent).setup().get();
		waitForCount(listOf(search), 1);
		assertNotNull(row(listOf(search), "老屋翻新預算"));

		intent.putExtra("search", "別墅");
		// The same intent with a new keyword builds a second, separate search screen.
		final Activity none = Robolectric.buildActivity(Article3SearchActivity.class, intent).setup().get();
		waitFor("the empty message", new Callable<Boolean>() {
			public Boolean call() {
				// The empty result shows no_data rather than an empty list.
				return none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void aMemberCommentsOnATopic() throws Exception {
		Intent intent = module(Article3TopicCommentActivity.class);
		intent.putExtra("cid", "9");
		intent.putExtra("cl_id", "12");
		final Activity topic = Robolectric.buildActivity(Article3TopicCommentActivity.class, intent).setup().get();
		waitFor("the topic", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) topic.findViewById(R.id.topic_title)).getText().length() > 0;
			}
		});
		assertEquals("近捷運的物件值得嗎？", ((TextView) topic.findViewById(R.id.topic_content)).getText().toString());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.btn_login).getVisibility());
		// With no member stored, the login button shows and the comment box stays hidden.
		assertEquals(View.GONE, topic.findViewById(R.id.reply_layout).getVisibility());
		topic.findViewById(R.id.btn_login).performClick();
		assertNotNull(shadowOf(topic).getNextStartedActivity());

		// The member library logs the member in and tells the screens.
		AccountObject member = new AccountObject();
		member.card_num = "M0001";
		member.name = "陳美玲";
		// The account is stored first, so the screen finds a member when the broadcast arrives.
		LCRMUtility.setUserAccount(topic, member);
		Intent login = new Intent("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		login.putExtra("account", member);
		// The screen reacts to this broadcast, not to the stored account alone, and then shows the
		// comment box.
		topic.sendBroadcast(login);
		waitFor("the comment box", new Callable<Boolean>() {
			public Boolean call() {
				return topic.findViewById(R.id.reply_layout).getVisibility() == View.VISIBLE;
			}
		});

		topic.findViewById(R.id.btn_send).performClick();
		// An empty comment is refused at once with a toast, before any request.
		assertEquals("請輸入留言內容", ShadowToast.getTextOfLatestToast());

		int before = PagesApiState.comments().size();
		((EditText) topic.findViewById(R.id.edit_comment)).setText("捷運站旁的比較保值。");
		topic.findViewById(R.id.btn_send).performClick();
		waitForRow(listOf(topic), "捷運站旁的比較保值。");
		// Exactly one comment is recorded, and it carries the member's card number.
		assertEquals(before + 1, PagesApiState.comments().size());
		assertEquals("M0001", PagesApiState.comments().get(before).get("card_num"));
		// After a successful send the input is cleared.
		assertEquals("", ((EditText) topic.findViewById(R.id.edit_comment)).getText().toString());
		// Leaves no member stored after this test.
		LCRMUtility.setUserAccount(topic, null);
	}
}
