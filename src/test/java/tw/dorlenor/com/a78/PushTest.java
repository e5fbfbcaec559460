/*
 * Robolectric tests of the push path. GCMIntentService.onMessage posts a notification from the
 * push extras, and AutoStartNotifyReceiver handles the tap. When MainActivity is not the top task,
 * the tap restarts the app from LogoActivity and MainActivity later starts the screen the push
 * names. When it is the top task, the receiver fetches the message and opens the screen itself.
 * The expected texts and totals come from the branch stub's seeded question and order, so each
 * test starts by resetting that stub.
 */
package tw.dorlenor.com.a78;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import stub.BranchApi;

import tw.dorlenor.com.a78.tool.Utility;

/** Push: the notification, its tap with the app closed or open, and the screen that then opens with what it shows. */
public class PushTest extends AppTestCase {

	/** The pushes name the branch stub's seeded question and order, which other tests' orders may have replaced. */
	@Before
	public void seededBranchData() {
		BranchApi.sInstance.reset();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the polled value is kept in a
	 * one-element array that the anonymous Callable can write to.
	 */
	private Intent nextScreen(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("the pushed screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until a row of the screen's list shows text in its view id. */
	private void waitRow(Activity screen, int list, final int id, final String text) throws Exception {
		final ListView rows = (ListView) screen.findViewById(list);
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				// data() drops the header and footer wrapper so positions match the data, and each
				// poll rebuilds every row through getView to read its current text.
				for (int i = 0; i < data(rows).getCount(); i++) {
					if (((TextView) data(rows).getView(i, null, rows).findViewById(id)).getText().toString().equals(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The order screen of the seeded order 5001: its goods and its total with freight. */
	private void assertOrderShown(Intent order) throws Exception {
		// The push for message 9002 names order 5001 through the oid extra.
		assertEquals("5001", order.getStringExtra("oid"));
		BranchInquireOrderActivity screen = Robolectric.buildActivity(BranchInquireOrderActivity.class, order).setup().get();
		waitRow(screen, R.id.order_good_list, R.id.goods_name, "紅茶");
		// The total includes the freight: the money sign, a space, then 240.
		assertEquals(screen.getString(R.string.money_sign) + " 240", ((TextView) screen.findViewById(R.id.order_total)).getText().toString());
	}

	@Test
	public void goodsPushOpensTheGoodsAfterTheStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// create() runs the service's onCreate, and onMessage is then called directly with the
		// extras a push carries.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		service.onMessage(service, new Intent().putExtra("title", "新品上市").putExtra("message", "招牌奶茶買一送一")
				.putExtra("mpid", "7").putExtra("type", "1").putExtra("cps_id", "3").putExtra("sg_id", "11")
				.putExtra("cid", "5").putExtra("moid", "22").putExtra("apid", "122"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found under id 7, the value the mpid extra carried.
		assertNotNull(shadowOf(notifications).getNotification(7));

		// The tap with the app closed: the push is kept and the app starts from its launcher.
		new AutoStartNotifyReceiver().onReceive(app, new Intent(app.getPackageName()));
		Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), launcher.getComponent().getClassName());

		// MainActivity is built without an intent, as it would be after the logo screen, and it
		// starts the goods screen from the kept push.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent goods = nextScreen(menu);
		assertEquals(BranchGoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("11", goods.getStringExtra("sg_id"));
		// The kept push is cleared once used, so a later start of the menu does not open the goods
		// again.
		assertEquals("", Utility.getPushData(menu));
	}

	@Test
	public void questionPushTappedWithTheAppClosedShowsTheThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// Pushes whose id is empty have nothing to post under, and must not stop the service.
		service.onMessage(service, new Intent().putExtra("title", "問答通知").putExtra("message", "您的問題已回覆").putExtra("cspm_id", ""));
		// An empty mpid is accepted as well, and the tap afterwards must still open the thread of
		// the last push, 9001.
		service.onMessage(service, new Intent().putExtra("title", "新品上市").putExtra("message", "招牌奶茶買一送一").putExtra("mpid", "").putExtra("type", "0"));
		service.onMessage(service, new Intent().putExtra("title", "問答通知").putExtra("message", "您的問題已回覆")
				.putExtra("cspm_id", "9001"));
		new AutoStartNotifyReceiver().onReceive(app, new Intent(app.getPackageName()));
		assertEquals(LogoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent question = nextScreen(menu);
		assertEquals(BranchMyQuestionActivity.class.getName(), question.getComponent().getClassName());
		BranchMyQuestionActivity thread = Robolectric.buildActivity(BranchMyQuestionActivity.class, question).setup().get();
		// The question and its answer show in separate views of the thread's rows.
		waitRow(thread, R.id.question_list, R.id.user_question, "紅茶可以做少冰嗎？");
		waitRow(thread, R.id.question_list, R.id.answer_content, "可以，請在規格選擇冰塊。");
	}

	@Test
	public void tapWithTheAppOpenFetchesTheMessageAndOpensIt() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// Putting MainActivity at the top of the only running task makes the app count as open
		// when the tap arrives.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		service.onMessage(service, new Intent().putExtra("title", "訂單通知").putExtra("message", "您的訂單已出貨")
				.putExtra("cspm_id", "9002"));
		new AutoStartNotifyReceiver().onReceive(app, new Intent(app.getPackageName()));
		final Intent[] order = new Intent[1];
		// The order screen starts only after the message is fetched from the stub, so the
		// application's queue is polled rather than read once.
		waitFor("the order screen", new Callable<Boolean>() {
			public Boolean call() {
				order[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return order[0] != null;
			}
		});
		assertEquals(BranchInquireOrderActivity.class.getName(), order[0].getComponent().getClassName());
		assertOrderShown(order[0]);
	}
}
