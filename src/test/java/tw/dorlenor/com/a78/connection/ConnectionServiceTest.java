/*
 * Sends a request for the app's module list through the shared ConnectionService singleton and
 * reads the reply the way the main menu does. An anonymous EventHandler keeps a copy of each reply
 * that comes from a ClientModuleEvent in a list. The helper queues the event and waits until the
 * list is no longer empty. In the failure test the stub server is stopped while the event is sent,
 * the error reply and reconnect dialog are checked, and the dialog's reconnect button must bring a
 * successful reply once the server is back.
 */
package tw.dorlenor.com.a78.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.BaseActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.event.ClientModuleEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.ModuleObject;
import tw.dorlenor.com.a78.tool.Utility;

public class ConnectionServiceTest extends AppTestCase {

	/**
	 * Filled by the handler and read by the tests. It must be empty before a request, or the wait
	 * in the helper returns at once with an older reply.
	 */
	private final List<Message> replies = new ArrayList<Message>();

	private final EventHandler handler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				// Keeps a copy, because the framework may recycle the message once it has been
				// dispatched; messages from other event classes are ignored.
				replies.add(Message.obtain(msg));
			}
		}
	};

	/**
	 * Returns the first reply received, so a caller that sends a second request must clear the
	 * list first.
	 */
	private Message loadModules(Activity activity) throws Exception {
		ClientModuleEvent event = new ClientModuleEvent(activity, Utility.getAID());
		event.setHandler(handler);
		ConnectionService.getInstance().addAction(event);
		waitFor("the module list", new Callable<Boolean>() {
			public Boolean call() {
				return !replies.isEmpty();
			}
		});
		return replies.get(0);
	}

	/** The main menu's module list, read from the reply as Type4MainView reads it. */
	@Test
	public void mainMenuLoadsTheAppsModules() throws Exception {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Message reply = loadModules(activity);
		// 10001 is the reply code this test expects when the module list arrives; the failure test
		// expects 10004.
		assertEquals(10001, reply.what);

		// The reply carries XML as a string. It is parsed as UTF-8, and each list element's
		// children fill one ModuleObject, as the main menu does.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(((String) reply.obj).getBytes("utf-8"))).getDocumentElement();
		NodeList nodes = root.getElementsByTagName("list");
		List<ModuleObject> modules = new ArrayList<ModuleObject>();
		for (int i = 0; i < nodes.getLength(); i++) {
			ModuleObject module = new ModuleObject();
			module.setModuleData(nodes.item(i).getChildNodes());
			modules.add(module);
		}
		assertEquals(25, modules.size());
		assertEquals("最新消息", modules.get(0).title);
		assertEquals("1", modules.get(0).moid);
		assertEquals(stub.base() + "/files/icon_article.png", modules.get(0).icon);
		assertEquals("22", modules.get(6).moid);
		assertEquals("1", modules.get(6).shopcar3_show_store);
		assertEquals("5", modules.get(6).cid);
		// A module without a category gets an empty cid, not null; only the module at index 6 is
		// checked to carry one.
		assertEquals("", modules.get(0).cid);
		assertEquals("29", modules.get(9).moid);
	}

	/** A stopped server: the event gives up after its tries, and the dialog's reconnect sends it again. */
	@Test
	public void failureShowsTheReconnectDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Registers the activity to show the connection error dialog; this must happen before the
		// request that fails.
		ConnectionService.getInstance().setErrorMsg(activity);
		// The server is started again in the finally block even if the wait fails, so later tests
		// can still reach it.
		stub.stop();
		Message reply;
		try {
			reply = loadModules(activity);
		} finally {
			stub.start();
		}
		assertEquals(10004, reply.what);
		assertEquals("Error", reply.obj);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_connect_err),
				org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());

		// Clears the failure reply, so the wait below returns only when the resent request
		// answers.
		replies.clear();
		// The positive button sends the same request again; since the server is running again, the
		// reply code is the success one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the module list again", new Callable<Boolean>() {
			public Boolean call() {
				return !replies.isEmpty();
			}
		});
		assertEquals(10001, replies.get(0).what);
	}
}
