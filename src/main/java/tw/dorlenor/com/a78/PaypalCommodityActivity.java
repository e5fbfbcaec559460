/*
 * Shows one commodity's detail page and lets the user order a chosen quantity of it. onCreate
 * reads the item's ids from the launching Intent, wires the views, then queues two requests on
 * ConnectionService whose XML replies all return to mHttpHandler, which tells them apart by the
 * event class that produced them. Pressing buy queues an order event whose kind depends on the
 * login switch, the stored account and the region. If a login is needed first, a login screen is
 * launched and onActivityResult retries the buy once an account exists. The share button shows the
 * cart message kept from the earlier reply in a dialog.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a78.connection.event.AddPaypalOrderEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetCommodtityEvent;
import tw.dorlenor.com.a78.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a78.object.CommodityObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.FacebookLoginView;
import tw.dorlenor.com.a78.view.ShoppingPaypalCertSlidingDrawer;

public class PaypalCommodityActivity extends BaseActivity implements View.OnClickListener {

	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String sg_id;
	private String title;
	Context mContext;
	PicImageView view_pic;
	TextView view_title;
	TextView view_price;
	TextView view_sals_price;
	WebView view_web;
	Button view_buy;
	Spinner view_spinner;
	String start_count = "0";
	/**
	 * Quantity sent with an order, as a string; the spinner maps position to count, so position 0
	 * gives 1, and it falls back to 1 when nothing is selected.
	 */
	int buy_count = 1;
	private TextView mTitle;
	private Button mMessage;
	/**
	 * Set only by the GetPaypalMsgEvent reply; until that arrives the share dialog shows empty
	 * text.
	 */
	private String mCart_Message = "";
	FacebookLoginView view_login;
	private Button mBack;
	ShoppingPaypalCertSlidingDrawer mShoppingCert;
	/**
	 * Marks a buy that was interrupted to log in; onActivityResult clears it, so a buy is retried
	 * at most once per login trip.
	 */
	boolean isBuyClick;
	RelativeLayout mSinaLayout;
	Button mLogout;
	PicImageView mUserIcon;
	TextView mUserName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_paypal_commodity);
		this.aid = getIntent().getStringExtra("aid");
		this.moid = getIntent().getStringExtra("moid");
		this.apid = getIntent().getStringExtra("apid");
		this.cid = getIntent().getStringExtra("cid");
		this.cst_id = getIntent().getStringExtra("cst_id");
		this.sg_id = getIntent().getStringExtra("sg_id");
		this.title = getIntent().getStringExtra("title");
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mShoppingCert = (ShoppingPaypalCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		// The drawer is given the same moid, apid and cid that this page's requests use.
		mShoppingCert.setCID(moid, apid, cid);
		if (Utility.getAPPLayoutData().inside != null) {
			String bg = Utility.getAPPLayoutData().inside;
			// Keeps the path from "/files" on, dropping the leading slash: "a/b/files/bg.png"
			// gives index 3 and substring "files/bg.png"; if "/files" is absent, index is -1 and
			// the whole string is passed.
			int index = bg.lastIndexOf("/files");
			ImageLoader.getPicBitmap(this, bg.substring(index + 1), new LoadCallback() {

				@Override
				public void result(int status, String id, Object object) {
					// The window background is replaced only on a successful load; otherwise the
					// layout's own background stays.
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						getWindow().setBackgroundDrawable(drawable);
					}
				}

			});
		}
		view_pic = (PicImageView) findViewById(R.id.commodity_module_pic);
		view_title = (TextView) findViewById(R.id.commodity_module_name);
		view_price = (TextView) findViewById(R.id.commodity_module_price);
		view_sals_price = (TextView) findViewById(R.id.commodity_module_sale_price);
		view_web = (WebView) findViewById(R.id.commodity_module_webview);
		view_buy = (Button) findViewById(R.id.commodity_module_buy);
		view_spinner = (Spinner) findViewById(R.id.commodity_module_count_spinner);

		view_login = (FacebookLoginView) findViewById(R.id.facebook);

		mBack = (Button) findViewById(R.id.btn_back);
		mMessage = (Button) findViewById(R.id.btn_share);
		
		mSinaLayout = (RelativeLayout)findViewById(R.id.sina_layout);
		mLogout = (Button)findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView)findViewById(R.id.sina_pic);
		mUserName = (TextView)findViewById(R.id.sina_name);
		
		mLogout.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);

		view_buy.setOnClickListener(this);

		view_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				buy_count = position + 1;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				buy_count = 1;
			}
		});



		super.onCreate(savedInstanceState);

		// Unlike the commodity request below, this one takes its aid from Utility.getAID() rather
		// than the Intent extra.
		GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(mContext, Utility.getAID(), cid, moid, apid);
		mCartMessageEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mCartMessageEvent);

		// Both requests share mHttpHandler, and replies are matched by event class name, so the
		// order in which they arrive does not matter.
		GetCommodtityEvent mGetCommodtityEvent = new GetCommodtityEvent(this, aid, moid, apid, cid, cst_id, sg_id );
		mGetCommodtityEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCommodtityEvent);



		// With the login switch on, Taiwan shows the Facebook view and hides the Sina layout,
		// while other regions hide only the Facebook view; with it off both are hidden.
		if (Utility.getLoginSwitch()) {
			if (Utility.isTaiwan()) {
				view_login.setVisibility(View.VISIBLE);
				mSinaLayout.setVisibility(View.GONE);
			} else {
				view_login.setVisibility(View.GONE);
			}

		} else {
			view_login.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Routes each reply by the class name of the event that sent it; every branch parses msg.obj
	 * as an XML string.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetCommodtityEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					// The reply text is encoded as UTF-8 bytes so the DOM parser reads it with a
					// known encoding.
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element xmlEle = document.getDocumentElement();
					// Only the first get_module_content element is read; its children fill the
					// CommodityObject fields used below.
					NodeList skuList = xmlEle.getElementsByTagName("get_module_content");
					Element skuElement = (Element) skuList.item(0);
					CommodityObject skuData = new CommodityObject();
					skuData.setModuleContentData(skuElement.getChildNodes());

					// A negative count is clamped to 0, which leaves the spinner empty; a count of
					// 3 gives choices "1", "2" and "3".
					int count = Integer.valueOf(skuData.count);
					if (count < 0) {
						count = 0;
					}
					String[] cc = new String[count];
					for (int i = 0; i < count; i++) { // 初始化下拉式選單
						cc[i] = String.valueOf(i + 1);
					}
					ArrayAdapter<String> aa = new ArrayAdapter<String>(PaypalCommodityActivity.this, android.R.layout.simple_spinner_item, cc);
					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					view_spinner.setAdapter(aa);

					// old_price goes to the plain price view and price to the sale price view.
					view_price.setText(skuData.old_price);
					view_pic.setPic(skuData.icon);
					view_title.setText(skuData.title);
					view_sals_price.setText(skuData.price);
					// The intro fragment is wrapped in a minimal UTF-8 page, and relative links in
					// it resolve against the API base URL.
					view_web.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>" + skuData.intro + "</body></html>", "text/html",
							"utf-8", null);
					mTitle.setText(skuData.title);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element xmlEle = document.getDocumentElement();
					NodeList messagelist = xmlEle.getElementsByTagName("message");
					// Only the first message element is shown as a toast and logged.
					if (messagelist.getLength() > 0) {
						Element skuElement = (Element) messagelist.item(0);
						Toast.makeText(PaypalCommodityActivity.this, skuElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
						BelleRoLog.e("messages: " + skuElement.getFirstChild().getNodeValue());
					}

					// The cart drawer is refreshed after every order reply, whether or not a
					// message came back: synced through LCRM when the login switch is on,
					// otherwise updated directly.
					if (Utility.getLoginSwitch()) {
						mShoppingCert.syncLCRM(mContext, true);
					} else {
						mShoppingCert.updateCert();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element xmlEle = document.getDocumentElement();
					NodeList messagelist = xmlEle.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if (messagelist.getLength() > 0) {
						Element skuElement = (Element) messagelist.item(0);
						BelleRoLog.e("message: " + skuElement.getFirstChild().getNodeValue());
						// Kept for the share dialog, which reads it when opened.
						mCart_Message = skuElement.getFirstChild().getNodeValue();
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

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_share:
				// The dialog is built in mShowHandler, not here.
				mShowHandler.sendEmptyMessage(0);
				break;
			case R.id.btn_back:
				finish();
				// Applied right after finish so the page leaves with a right slide.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.commodity_module_buy:
				if (Utility.getLoginSwitch()) {
					if (LCRMUtility.getUserAccount(this) != null) { //如果已經登入
						// A logged-in order carries the account's card_num; other order paths pass
						// null in that slot.
						AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
						mAddCardOrderEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mAddCardOrderEvent);
					} else {
						//導頁先完成登入不然認為是未登入
						
						isBuyClick = true;
						Intent crm;
						// app_sign_interface "1" selects IndexActivity, any other value
						// ModeLoginActivity; request code 1001 is the one onActivityResult checks.
						if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
							 crm = new Intent(mContext, IndexActivity.class);
						} else {
							 crm = new Intent(mContext, ModeLoginActivity.class);
						}
						crm.setAction("com.bellero.lcrm.backafterlogin");
						((Activity) mContext).startActivityForResult(crm, 1001);
						((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
					
				} else { // 沒有加入CRM
					// Without the login switch, a card order is queued only when both cash flow
					// and Taiwan hold; every other case queues a PayPal order.
					if (Utility.isCashFlow() && Utility.isTaiwan()) {
						AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility.getWMID(), null, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
						mAddCardOrderEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mAddCardOrderEvent);
					} else {
						AddPaypalOrderEvent mAddCardOrderEvent = new AddPaypalOrderEvent(mContext, aid, Utility.getWMID(), null, apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
						mAddCardOrderEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mAddCardOrderEvent);
					}
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After returning from login, the pending buy is placed if the user is now logged in.
		if (requestCode == 1001 && isBuyClick) {
			// Cleared before retrying so the retried click cannot start another login round.
			isBuyClick = false;
			if (LCRMUtility.getUserAccount(this) != null) {
				// Re-enters the buy branch, which now finds the account and queues the order.
				onClick(view_buy);
			}
		}
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		
		super.onResume();
	}

	/**
	 * Builds a new dialog on each message, so repeated presses open separate dialogs.
	 */
	Handler mShowHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final RelativeLayout rl = new RelativeLayout(PaypalCommodityActivity.this);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.view_booking_explain, rl, true);
			final TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(PaypalCommodityActivity.this, R.style.CustomDialogTheme);
			// The inflated layout is sized to fill the dialog in both directions.
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			dialog.show();
			// Text is read when the dialog opens, so it reflects the latest cart message received.
			explain.setText(mCart_Message);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		};
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same right-slide exit as the back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
