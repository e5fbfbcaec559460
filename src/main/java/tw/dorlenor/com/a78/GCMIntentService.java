/*
 * Turns push messages into system notifications and posts them. onMessage hands each message to
 * generateNotification, which copies the message extras into static fields, builds one shared
 * Notification and picks its tap target: an ACTION_VIEW activity for a non-empty "url", otherwise
 * a broadcast whose action is the package name. Ids and item fields are saved as JSON through
 * Utility.setPushCSPMID. The static mHandler later reuses the same static notification, manager,
 * title, message and cspm_id, so generateNotification must have run before it receives a
 * BranchNotificationEvent. onRegistered sends each non-empty registration id to the server through
 * ConnectionService.
 */
package tw.dorlenor.com.a78;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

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
import tw.dorlenor.com.a78.connection.event.UpdateGCMIDEvent;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public class GCMIntentService extends GCMBaseIntentService {
	static NotificationManager notificationManager;
	static Notification notification;
	static String title;
	static String message;
	static String cspm_id;
	static Context mContext;
	

	/**
	 * Logs under the tag "info" after trimming; a null message throws before anything is logged.
	 */
	private static void CallLog(String message) {

		Log.i("info", "" + message.trim());
	}

	@Override
	protected void onError(Context context, String errorId) {
		CallLog("GCMIntentService-onError=" + errorId.toString());

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		generateNotification(context, intent);

		
		
	}

	/**
	 * The icon, tap target and notification id all come from the intent extras. A notification is
	 * posted only when "mpid" or "cspm_id" is non-empty. Either id must parse as an int, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	private static void generateNotification(Context context, Intent intent) {
		BelleRoLog.e("Get Message");
		mContext=context;
		int icon = R.drawable.notfiy_icon;
		long when = System.currentTimeMillis();
		String mpid= intent.getStringExtra("mpid");
		String url = intent.getStringExtra("url");
		message = intent.getStringExtra("message");
		title = intent.getStringExtra("title");
		 // These static fields stay set after the call, and mHandler reads cspm_id from them.
		 cspm_id = intent.getStringExtra("cspm_id");
		 type = intent.getStringExtra("type");
		 sg_id = intent.getStringExtra("sg_id");
		 cps_id = intent.getStringExtra("cps_id");
		 cid = intent.getStringExtra("cid");
		 moid = intent.getStringExtra("moid");
		 apid = intent.getStringExtra("apid");
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(icon, message, when);
		PendingIntent launchIntent;
		BelleRoLog.d("Notification Data"+intent.getExtras().toString());
		
		if ((url != null) && !(url.toString().trim().equals(""))) {
						
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url
					.toString().trim()));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with flags 0 makes the system hand back any existing PendingIntent
			// that matches, rather than a new one.
			launchIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

		} else {
			
			Intent myIntent = new Intent();

			// cspm_id is saved as {"cspm_id":...} only on the broadcast path, so the receiver can
			// read it back through Utility.
			if ((cspm_id != null) && !(cspm_id.equals(""))) {
				
				 JSONObject customJson = new JSONObject();
				 try {
						customJson.put("cspm_id", cspm_id);
						Utility.setPushCSPMID(mContext, customJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			
			
			myIntent.setAction(context.getPackageName());
			
			launchIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

		}

		// DEFAULT_ALL turns on the default sound, vibration and lights. FLAG_AUTO_CANCEL removes
		// the notification once it is tapped.
		notification.defaults = Notification.DEFAULT_ALL;

		notification.setLatestEventInfo(context, title, message,
				launchIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// mpid takes priority as the notification id. Posting again with the same id replaces the
		// earlier notification instead of stacking a new one.
		if ((mpid != null) && !(mpid.equals(""))){
			// Type "0" keeps the launch intent chosen above, which may be the url intent. Any
			// other type always switches to the package broadcast, even when a url was given.
			if(type.equals("0")){
				notificationManager.notify(Integer.valueOf(mpid), notification);
			}else{
				Intent myIntent = new Intent();
				if ((cps_id != null) && !(cps_id.equals(""))) {
					
					 JSONObject goodJSON = new JSONObject();
					 try {
							goodJSON.put("cps_id", cps_id);
							goodJSON.put("sg_id", sg_id);
							goodJSON.put("cid", cid);
							goodJSON.put("moid", moid);
							goodJSON.put("apid", apid);
							// Stores cps_id, sg_id, cid, moid and apid together under the same
							// preference setter used for cspm_id, so the latest push overwrites
							// what was saved before.
							Utility.setPushCSPMID(mContext, goodJSON.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				
				myIntent.setAction(context.getPackageName());
				launchIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

				
				notification.setLatestEventInfo(mContext, title, message,
						launchIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(Integer.valueOf(mpid), notification);
			}
			
		}else if((cspm_id != null) && !(cspm_id.equals(""))){
			
			// With no mpid, the cspm_id itself becomes the notification id.
			notificationManager.notify(Integer.valueOf(cspm_id), notification);
		}
			
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		BelleRoLog.e("Bellero onRegistered"+registrationId);
		String reg_id = registrationId;
		// Only a non-empty id is queued for the server; the event pairs it with Utility.getAID().
		if (!reg_id.equals("")) {
			UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(this, Utility.getAID(),
					reg_id);
			ConnectionService.getInstance().addAction(mEvent);
		}

	}

	@Override
	protected void onUnregistered(Context context, String arg1) {

	}
	/**
	 * Handles only BranchNotificationEvent replies with SUCCESS. The body is XML in msg.obj,
	 * parsed from its UTF-8 bytes.
	 */
	static EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(BranchNotificationEvent.class.getName())
					) {
				if(msg.what==ConnectionEvent.SUCCESS){

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// do not expand entity references from the server response
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder;
					Document document;
					try {
						builder = factory.newDocumentBuilder();

						document = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// The raw XML is stored through Utility.setPushData, and the notification
						// re-posted, only when at least one get_content_send_push_message element
						// exists anywhere under the root.
						NodeList nl=root.getElementsByTagName("get_content_send_push_message");
						if(nl.getLength()>0){ 
							Utility.setPushData(mContext, (String) msg.obj);
						
						Intent myIntent = new Intent();
						myIntent.setAction(mContext.getPackageName());
						
						PendingIntent launchIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, 0);
						notification.defaults = Notification.DEFAULT_ALL;
						notification.setLatestEventInfo(mContext, title, message,
								launchIntent);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// Uses the static cspm_id as the id, so it replaces the notification that
						// generateNotification posted under the same id.
						notificationManager.notify(Integer.valueOf(cspm_id), notification);
					}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				
				}
			}
		}

	};
	/**
	 * These hold the last message's extras; generateNotification assigns them before reading them.
	 */
	static String cps_id;
	static String type;
	static String sg_id;
	static String cid;
	static String moid;
	static String apid;
}
