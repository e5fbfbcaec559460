/*
 * Handles two broadcasts. On boot completion it calls startService with an intent naming this
 * class. A broadcast whose action is the app's package name acts on a stored push payload. If the
 * app is not in front, the payload goes to Utility.setPushData and the launch activity starts;
 * otherwise the payload's "cspm_id" is sent as a BranchNotificationEvent and the stored data is
 * cleared. The reply comes back through mHandler, which reads the XML and opens either a question
 * screen or an order screen, using the context saved by the latest onReceive.
 */
package tw.dorlenor.com.a78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BranchNotificationEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.BranchPushObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public class AutoStartNotifyReceiver extends BroadcastReceiver {

	private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Set on every onReceive and read later by mHandler when the reply arrives, so onReceive must
	 * have run before the handler can start an activity.
	 */
	Context mContext;
	EventHandler mHandler;

	public AutoStartNotifyReceiver() {
		mHandler = new EventHandler() {

			@Override
			public void dispatchMessage(Message msg) {
				// Acts only on replies from BranchNotificationEvent with the SUCCESS code; other
				// events and codes are ignored.
				String className = getClassName(msg);
				if (className.equals(BranchNotificationEvent.class.getName())) {
					switch (msg.what) {
					case ConnectionEvent.SUCCESS:
						DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
						// Do not expand entity references from the server response
						domFactory.setExpandEntityReferences(false);
						DocumentBuilder builder;
						try {
							builder = domFactory.newDocumentBuilder();
							// msg.obj holds the reply as a String, turned into UTF-8 bytes for the
							// parser; only the first get_content_send_push_message element is
							// used.
							Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) (msg.obj)).getBytes("utf-8"))));
							NodeList node = doc.getDocumentElement().getElementsByTagName("get_content_send_push_message");

							if (node.getLength() > 0) {
								Element nodeElement = (Element) node.item(0);
								BranchPushObject branchPush = new BranchPushObject();
								branchPush.setBranchData(nodeElement.getChildNodes());
								// 開啟留言
								if (!branchPush.cpq_id.equals("")) {
									Intent intent = new Intent(mContext, BranchMyQuestionActivity.class);
									intent.putExtra("aid", Utility.getAID());
									
									intent.putExtra("moid", branchPush.moid);
									intent.putExtra("apid", branchPush.apid);
									
									intent.putExtra("cid", branchPush.cid);
									intent.putExtra("wmid", branchPush.wmid);
									intent.putExtra("cpq_id", branchPush.cpq_id);
									intent.putExtra("fb_id", branchPush.fb_id);
									intent.putExtra("name", branchPush.cpg_name);
									intent.putExtra("branch", branchPush.cps_title);

									intent.putExtra("mode", 0);
									// FLAG_ACTIVITY_NEW_TASK is required because the context is
									// not an activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								} else if (!branchPush.oid.equals("")) {
									Intent mIntent = new Intent(mContext, BranchInquireOrderActivity.class);
									mIntent.putExtra("aid", Utility.getAID());
									
									mIntent.putExtra("moid", branchPush.moid);
									mIntent.putExtra("cid", branchPush.cid);
									
									mIntent.putExtra("fb_id", branchPush.fb_id);
									mIntent.putExtra("oid", branchPush.oid);
									
									mIntent.putExtra("apid", branchPush.apid);
																		
									mIntent.putExtra("mode", 0);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(mIntent);
								}

							}
						} catch (SAXException e) {
							// Parse and encoding failures are only printed, so a bad reply opens
							// nothing.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		};
	}

	@Override
	public void onReceive(Context mainContext, Intent intent) {
		BelleRoLog.e("auto start notify");
		mContext = mainContext;
		if (intent.getAction().equals(BOOT_COMPLETED_ACTION)) {
			Intent myIntent = new Intent(mainContext, AutoStartNotifyReceiver.class);
			mainContext.startService(myIntent);

		} else if (intent.getAction().equals(mainContext.getPackageName())) {
			if (!Utility.isTopActivity(mainContext)) {
				if (!Utility.getPushCSPMID(mContext).equals("")) {
					Utility.setPushData(mainContext, Utility.getPushCSPMID(mContext));
				}
				PackageManager pm = mainContext.getPackageManager();  
				// getLaunchIntentForPackage returns the activity that the launcher would open for
				// this package.
				Intent mIntent = pm.getLaunchIntentForPackage(mainContext.getPackageName());    
				mainContext.startActivity(mIntent);       
			} else {
				if (!Utility.getPushCSPMID(mContext).equals("")) {
					try {
						JSONObject customJson = new JSONObject(Utility.getPushCSPMID(mContext));
						// The event is sent, and the data cleared, only when the JSON holds a
						// non-null "cspm_id".
						if (!customJson.isNull("cspm_id")) {
							BranchNotificationEvent notify = new BranchNotificationEvent(mainContext, customJson.getString("cspm_id"));
							notify.setHandler(mHandler);
							ConnectionService.getInstance().addAction(notify);
							Utility.clearPushData(mContext);
						}
					} catch (JSONException e) {
						// Malformed JSON is only printed, and clearPushData is not reached.
						e.printStackTrace();
					}
				}
			}
		}

	}

	private void CallLog(String str) {
		Log.i("info", str);
	}
}
