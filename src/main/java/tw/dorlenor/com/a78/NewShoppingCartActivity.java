/*
 * Fetches the cart's message, image and sl id from the server and shows them in a
 * NewCartBranchView. onCreate queues a GetNewShopcartMsgEvent on ConnectionService and, if both
 * GPS and network location are off, offers to open the location settings. The reply arrives in
 * mHttpHandler, which parses the XML and fills cartMsg, branchImg and slID. Only then does it
 * build the view and set it as the content, so the screen has no content view until a successful
 * reply is parsed.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a78.object.BranchObject;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.NewCartBranchView;

public class NewShoppingCartActivity extends FragmentActivity {


	private NewCartBranchView mBranchView;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";
	/**
	 * Filled from the reply; slID keeps "1" and the others stay empty when their tags are missing
	 * or empty.
	 */
	private String cartMsg = "";
	private String branchImg = "";
	private String slID = "1";
	private ArrayAdapter<String> mBranchAdapter;
	private List<String> mBranchNameList = new ArrayList<String>();
	private List<BranchObject> mBranchObjs = new ArrayList<BranchObject>(); 

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate, so the shared activity stack does not keep this activity
		// after it is destroyed.
		AppMakerApplication.activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppMakerApplication.activityStack.add(this);
		// These replace the empty defaults, so an absent extra becomes null and is passed to the
		// event and the view as null.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");

		GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(
				NewShoppingCartActivity.this, aid, apid, moid, cid);

		// Replies to this request come back through mHttpHandler.dispatchMessage.
		mGetCartMsgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCartMsgEvent);
		
		// 判斷定位服務狀態
				LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// The dialog only prompts, since the cart request is already queued either way; OK
				// opens the system location settings.
				if (!isGPSEnabled && !isNetworkEnabled) {// 沒開啟: 確定後開啟定位設定
					new AlertDialog.Builder(NewShoppingCartActivity.this)
							.setMessage(R.string.gps_error)
							.setPositiveButton(
									getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											startActivity(new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.dialog_cancel),
									null).show();
				} 

	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// Runs after super.onBackPressed finishes the activity, so the exit slides to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	    // Same analytics screen-view report as the other activities, under this screen's own name.
	    Tracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.set("&cd", "M022-1");
	    
	    if (LCRMUtility.getUserAccount(this) != null) {
	        easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
	    }
	    
	    easyTracker.set("aid", "78");
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	EventHandler mHttpHandler = new EventHandler() { 

		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Handles only successful replies to GetNewShopcartMsgEvent; failures and other events
			// leave the screen without a content view.
			if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 不展開外部實體
				factory.setExpandEntityReferences(false);
				try {
					// Rejects any DOCTYPE in the reply. If the parser lacks this feature, the
					// exception is ignored and parsing goes on with only entity expansion turned
					// off.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// parser does not support this feature
				}

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					// msg.obj holds the reply body as a String; it is encoded as UTF-8 bytes and
					// parsed from those.
					Document d = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element root = d.getDocumentElement();

					// 取得節點<shopcar3_message></shopcar3_message>
					NodeList message = root.getElementsByTagName("shopcar3_message");

					// Only the first matching element is read. An absent or empty tag keeps the
					// field's previous value.
					if (message.getLength() > 0 && message.item(0).getFirstChild() != null) {
						Element contentElement = (Element) message.item(0);
						BelleRoLog.e("message: " + contentElement.getFirstChild().getNodeValue());
						cartMsg = contentElement.getFirstChild().getNodeValue();
					}
					
					// 取得節點<shopcar3_file></shopcar3_file>
					NodeList imgNode = root.getElementsByTagName("shopcar3_file");
					// Same first-element rule as the message tag.
					if (imgNode.getLength() > 0 && imgNode.item(0).getFirstChild() != null) {
						Element contentElement = (Element) imgNode.item(0);
						branchImg = contentElement.getFirstChild().getNodeValue();
					}
					
					// 取得節點<shopcar3_sl_id></shopcar3_sl_id>
					NodeList slIDNode = root.getElementsByTagName("shopcar3_sl_id");
					// For example, <shopcar3_sl_id>3</shopcar3_sl_id> sets slID to "3", while
					// <shopcar3_sl_id/> has no child and keeps "1".
					if (slIDNode.getLength() > 0 && slIDNode.item(0).getFirstChild() != null) {
						Element contentElement = (Element) slIDNode.item(0);
						slID = contentElement.getFirstChild().getNodeValue();
					}
					
					// The view is created only here, after parsing, and becomes the content before
					// its setters receive the parsed values.
					mBranchView = new NewCartBranchView(NewShoppingCartActivity.this, aid, moid, apid, cid);
					
					mBranchView.setTitle(title);
					setContentView(mBranchView);
					
					mBranchView.setBranchImg(branchImg);
					mBranchView.setBranchMsg(cartMsg);
					mBranchView.setSlID(slID);
					
				} catch (SAXException e) {
					// A parse or read failure only prints the stack trace; no view is created, so
					// the screen stays empty.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
	};


}
