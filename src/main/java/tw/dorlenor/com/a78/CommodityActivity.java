/*
 * Shows the detail page of one commodity. The commodity's identifiers come from the launching
 * Intent, and it is sold with a quantity picker, a buy button and a cart drawer. onCreate queues a
 * commodity request and a cart-info request on ConnectionService. Their XML replies come back to
 * mHttpHandler, which fills the views, the spinner and the cart message. Utility.getLoginSwitch()
 * and the account stored by LCRMUtility decide whether the login prompt or the user panel is
 * shown. Buying while logged out sets isBuyClick, and the order is then sent by mLoginReceiver or
 * by syncWithLCRM once an account exists. Utility.isCashFlow() picks the card-order or plain-order
 * event each time an order or cart request is built.
 */
package tw.dorlenor.com.a78;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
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

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a78.connection.event.AddOrderEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetCommodtityEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.CommodityObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.ShoppingCertSlidingDrawer;

public class CommodityActivity extends BaseActivity implements OnClickListener{
	/**
	 * Set to this in onCreate before any event is built; onClick also casts it to Activity to
	 * start the login screens.
	 */
	Context mContext;
	RelativeLayout mSinaLogin,mSinaLayout;
	/**
	 * These identifiers are read from Intent extras in onCreate and passed unchanged into every
	 * request this screen sends; a missing extra leaves the field null.
	 */
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String sg_id;
	private String title;
	private RelativeLayout mBack;
	private ImageView mBtnMember;
	Button view_buy,mLogout;
	PicImageView view_pic,mUserIcon;
	TextView view_price,view_sals_price,view_title,mUserName;
	WebView view_web;
	private TextView mTitle;  //頁面的名稱 
	Spinner view_spinner;
	String start_count = "0";
	/**
	 * Quantity sent with orders, as a decimal string. It is the spinner position plus one and
	 * stays 1 until an item is selected.
	 */
	int buy_count = 1;
	private Button mMessage;
	ShoppingCertSlidingDrawer mShoppingCert;
	/**
	 * Text of the first "message" element in the cart-info reply, shown by the btn_share dialog;
	 * it stays empty until that reply has been parsed.
	 */
	private String mCart_Message = "";
	private String clientId = "";
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;
	/**
	 * Marks a buy press made while logged out. Both order paths clear it before sending, so
	 * whichever of mLoginReceiver or syncWithLCRM runs first sends the single pending order.
	 */
	boolean isBuyClick;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";

	/**
	 * Handles the login-completed broadcast. It stores the account, reports it with
	 * UpdateFBInfoEvent, swaps the login prompt for the user panel, syncs the cart as logged in,
	 * and then sends any order deferred by isBuyClick.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")){
				AccountObject account = (AccountObject)intent.getSerializableExtra("account");
				if(account != null ){
					LCRMUtility.setUserAccount(context, account);
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num, account.name,null,null,account.photo);
					ConnectionService.getInstance().addAction(fbEvent);
					mSinaLogin.setVisibility(View.GONE);
					mSinaLayout.setVisibility(View.VISIBLE);
					mBtnMember.setVisibility(View.VISIBLE);
					mUserName.setText(account.name);
					mUserIcon.setPic(account.photo);
					mShoppingCert.syncLCRM(context, true);
					if(isBuyClick){
						isBuyClick = false;
						// Cash-flow mode sends AddCardOrderEvent and otherwise AddOrderEvent. Both
						// take the same arguments, and both replies are handled in mHttpHandler.
						if(Utility.isCashFlow()) {
							AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility.getWMID(), account.card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
							mAddCardOrderEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(mAddCardOrderEvent);
						}else{
							AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, aid, Utility.getWMID(), account.card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
							mAddOrderEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(mAddOrderEvent);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_commodity);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		sg_id = getIntent().getStringExtra("sg_id");
		title = getIntent().getStringExtra("title");
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mShoppingCert = (ShoppingCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		// Gives the cart drawer this commodity's ids before any syncLCRM or updateCert call later
		// in this class.
		mShoppingCert.setCID(moid, apid, cid);
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, ifilter);
        }
        if(Utility.getAPPLayoutData().inside != null){
        	String bg = Utility.getAPPLayoutData().inside;
			int index = bg.lastIndexOf("/files");
			ImageLoader.getPicBitmap(this, bg.substring(index + 1),new LoadCallback() {

				@Override
				public void result(int status, String id, Object object) {
					// Only a successful load replaces the window background; on failure the theme
					// background stays.
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
						getWindow().setBackgroundDrawable(drawable);
					}
				}
				});
        }
		view_pic = (PicImageView)findViewById(R.id.commodity_module_pic);
		view_title = (TextView)findViewById(R.id.commodity_module_name);
		view_price = (TextView)findViewById(R.id.commodity_module_price);
		view_sals_price = (TextView)findViewById(R.id.commodity_module_sale_price);
		view_web = (WebView)findViewById(R.id.commodity_module_webview);
		view_buy = (Button)findViewById(R.id.commodity_module_buy);
		view_spinner = (Spinner)findViewById(R.id.commodity_module_count_spinner);
		mBack = (RelativeLayout)findViewById(R.id.btn_back);
		mMessage = (Button)findViewById(R.id.btn_share);
		mBtnMember = (ImageView)findViewById(R.id.btn_member);
		mSinaLayout = (RelativeLayout)findViewById(R.id.sina_layout);
		mLogout = (Button)findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView)findViewById(R.id.sina_pic);
		mUserName = (TextView)findViewById(R.id.sina_name);
		mSinaLogin = (RelativeLayout)findViewById(R.id.login_layout);

		mLogout.setOnClickListener(this);
		mSinaLogin.setOnClickListener(this);
		mBtnMember.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		view_buy.setOnClickListener(this);
		
		view_spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view,
		            int i, long l)
			{
				// Positions are zero-based while the labels start at "1", so position 0 means a
				// quantity of 1.
				buy_count = i+1;
			}
			
			public void onNothingSelected(AdapterView<?> adapterView)
			{
				buy_count = 1;
			}
		});
		
		super.onCreate(savedInstanceState);
		// Cart-info reply supplies mCart_Message; only the cash variant also pushes the message
		// into the drawer.
		if(Utility.isCashFlow()) {
			GetCashShoppingCartInfoEvent mCartMessageEvent = new GetCashShoppingCartInfoEvent(mContext, Utility.getAID(), cid, moid,apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}else{
			GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(mContext, Utility.getAID(), cid, moid,apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}
		
		// Fetches the commodity details; nothing is shown in the page fields until mHttpHandler
		// parses this reply.
		GetCommodtityEvent mGetCommodtityEvent = new GetCommodtityEvent(this,aid,moid,apid,cid,cst_id,sg_id);
		mGetCommodtityEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCommodtityEvent);
		// With the login switch off, the login prompt, the user panel and the member button are
		// all hidden, and orders are later sent without a card number.
		if(Utility.getLoginSwitch()){
			mSinaLogin.setVisibility(View.VISIBLE);
			mSinaLayout.setVisibility(View.GONE);
			
		}else{
			mSinaLogin.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
		}
		if(Utility.getLoginSwitch()){//guests without login mode keep the cart setCID loaded
		if(LCRMUtility.getUserAccount(CommodityActivity.this)!=null){
			syncWithLCRM();
		}else{//顯示沒有登入
			mSinaLayout.setVisibility(View.GONE);
			mSinaLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		}
		// Cart is synced as logged in or as a guest, matching whether an account is stored.
		if(LCRMUtility.getUserAccount(CommodityActivity.this)!=null){
			mShoppingCert.syncLCRM(this, true);
		}else{
			mShoppingCert.syncLCRM(this, false);
		}
		}
		
	}
	
	/**
	 * Switches the header to the logged-in state for the stored account, reports that account to
	 * the server, syncs the cart as logged in and sends any deferred order. It runs from onCreate
	 * and again from onResume, so a first launch with an account runs it twice.
	 */
	void syncWithLCRM(){
		mBtnMember.setVisibility(View.VISIBLE);
		mSinaLogin.setVisibility(View.GONE);
		mSinaLayout.setVisibility(View.VISIBLE);
		// Each getUserAccount call re-reads the stored account; callers run this only after
		// checking that the account is not null.
		mUserIcon.setPic(LCRMUtility.getUserAccount(this).photo);
		mUserName.setText(LCRMUtility.getUserAccount(this).name);
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num, LCRMUtility.getUserAccount(this).name,null,null,LCRMUtility.getUserAccount(this).photo);
		ConnectionService.getInstance().addAction(fbEvent);
		mShoppingCert.syncLCRM(mContext, true);
		if(isBuyClick){
			isBuyClick = false;
			if(Utility.isCashFlow()) {
				AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
				mAddCardOrderEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mAddCardOrderEvent);
			}else{
				AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, aid, Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
				mAddOrderEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mAddOrderEvent);
			}
		}
	}
	
	/**
	 * Receives replies from ConnectionService and picks a branch by comparing getClassName(msg)
	 * with each event class name. msg.obj is the XML reply string, re-encoded as UTF-8 bytes for
	 * the DOM parser.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetCommodtityEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder
							.parse(new InputSource(

							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList nodes = root
							.getElementsByTagName("get_module_content");
					// Only the first get_module_content element is read; its child nodes fill the
					// CommodityObject fields used below.
					Element contentElement = (Element) nodes.item(0);
					CommodityObject contentObject = new CommodityObject();
					contentObject.setModuleContentData(contentElement
							.getChildNodes());
					// Builds spinner labels "1" through count; for example, count "3" gives
					// {"1","2","3"}. A non-numeric count throws NumberFormatException, which none
					// of the catch clauses here handle.
					int count = Integer.valueOf(contentObject.count);
					
					String[] COUNTRIES = new String[count];
					for(int i=0; i<count;i++){
						COUNTRIES[i] =String.valueOf(i+1);
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommodityActivity.this, android.R.layout.simple_spinner_item,COUNTRIES);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					view_spinner.setAdapter(adapter);
					
					view_price.setText(contentObject.old_price);
					view_pic.setPic(contentObject.icon);
					view_title.setText(contentObject.title);
					view_sals_price.setText(contentObject.price);
					// Wraps the intro HTML in a minimal UTF-8 page; the API URL is the base URL,
					// so relative links and images in the intro resolve against it.
					view_web.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+contentObject.intro+"</body></html>" , "text/html", "utf-8", null);
					mTitle.setText(contentObject.title);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(AddOrderEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder
							.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					// Shows the first "message" element's text as a toast, read from its first
					// child node.
					NodeList nodes = root.getElementsByTagName("message");
					if(nodes.getLength()>0){
						Element contentElement = (Element) nodes.item(0);
						Toast.makeText(CommodityActivity.this, contentElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
						BelleRoLog.e("messages: "+contentElement.getFirstChild().getNodeValue());
					}

					// Refreshes the cart after an order: a logged-in sync when the login switch is
					// on, otherwise updateCert.
					if(Utility.getLoginSwitch()) {
						mShoppingCert.syncLCRM(mContext, true);
					}else{
						mShoppingCert.updateCert();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(AddCardOrderEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder
							.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList nodes = root.getElementsByTagName("message");
					if(nodes.getLength()>0){
						Element contentElement = (Element) nodes.item(0);
						Toast.makeText(CommodityActivity.this, contentElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
						BelleRoLog.e("messages: "+contentElement.getFirstChild().getNodeValue());
					}

					if(Utility.getLoginSwitch()) {
						mShoppingCert.syncLCRM(mContext, true);
					}else{
						mShoppingCert.updateCert();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document;
					document = builder
							.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList nodes = root.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if(nodes.getLength()>0){
						Element contentElement = (Element) nodes.item(0);
						BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
						mCart_Message = contentElement.getFirstChild().getNodeValue();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(GetCashShoppingCartInfoEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document;
					document = builder
							.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList nodes = root.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					// Cash-mode cart info also passes the message to the drawer through
					// setCertMessage.
					if(nodes.getLength()>0){
						Element contentElement = (Element) nodes.item(0);
						BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
						mCart_Message = contentElement.getFirstChild().getNodeValue();
						mShoppingCert.setCertMessage(mCart_Message);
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

	/**
	 * Builds a new explanation dialog for every message it receives. It inflates the booking
	 * layout into a fresh RelativeLayout and shows the current mCart_Message, which is empty if
	 * the cart reply has not been parsed yet.
	 */
	Handler mShowHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(CommodityActivity.this);
			final Dialog dialog;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			dialog = new Dialog(CommodityActivity.this,
					R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			dialog.show();
			explain.setText(mCart_Message);
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:{
			// Sends the dialog request through mShowHandler, whose handleMessage builds and shows
			// the dialog.
			mShowHandler.sendEmptyMessage(0);
			break;
		}
		case R.id.btn_back: {
			// The slide-right animation is set after finish so it applies to this activity's exit.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		case R.id.btn_member: {
				Intent memberIntent;
				// app_sign_interface "1" opens IndexActivity and any other value opens
				// ModeLoginActivity; the login prompt and the buy button make the same choice.
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
					memberIntent = new Intent(mContext,
							IndexActivity.class);
				}else{
					memberIntent = new Intent(mContext,
							ModeLoginActivity.class);
				}
			memberIntent.putExtra("isIndex", false);
			memberIntent.putExtra("isMember",true);
			mContext.startActivity(memberIntent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_up_in, R.anim.push_up_out);
			break;
		}
		case R.id.sina_logout:
			// Clears the stored account and syncs the cart as a guest; isBuyClick is left as it
			// is.
			LCRMUtility.setUserAccount(mContext, null);
			mSinaLogin.setVisibility(View.VISIBLE);
			mSinaLayout.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
			mShoppingCert.syncLCRM(mContext, false);
			break;
			
		case R.id.login_layout:
			Intent crm;
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				crm = new Intent(mContext, IndexActivity.class);
			}else{
				crm = new Intent(mContext, ModeLoginActivity.class);
			}
			// Login is started with this action and request code 1001. The result reaches this
			// screen through the LOGIN_COMPLETED broadcast and the account check in onResume.
			crm.setAction("com.bellero.lcrm.backafterlogin");
            ((Activity) mContext).startActivityForResult(crm, 1001);
            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		// Buying covers three cases: login switch on with an account sends the order now; login
		// switch on without an account defers it and opens login; login switch off sends it with a
		// null card number.
		case R.id.commodity_module_buy:
			if(Utility.getLoginSwitch()) { 
				if(LCRMUtility.getUserAccount(this)!=null){
					if(Utility.isCashFlow()) {
						AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
						mAddCardOrderEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mAddCardOrderEvent);
					}else{
						AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, aid, Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
						mAddOrderEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mAddOrderEvent);
					}
				}else{
					// Set before the login screen opens, so the order is sent once an account
					// appears.
					isBuyClick = true;
					if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
						crm = new Intent(mContext, IndexActivity.class);
					}else{
						crm = new Intent(mContext, ModeLoginActivity.class);
					}
					crm.setAction("com.bellero.lcrm.backafterlogin");
		            ((Activity) mContext).startActivityForResult(crm, 1001);
		            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
			}else{
				if(Utility.isCashFlow()) {
					AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(mContext, aid, Utility.getWMID(), null,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
					mAddCardOrderEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mAddCardOrderEvent);
				}else{
					AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, aid, Utility.getWMID(), null,apid, moid,cid,cst_id,sg_id,String.valueOf(buy_count));
					mAddOrderEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mAddOrderEvent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		// Re-checks login on every resume, so coming back from a login screen updates the header
		// and can send the deferred order through syncWithLCRM.
		if(Utility.getLoginSwitch()){
		if(LCRMUtility.getUserAccount(CommodityActivity.this)!=null){
			syncWithLCRM();
		}else{//顯示沒有登入
			mSinaLayout.setVisibility(View.GONE);
			mSinaLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		}
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-right animation as the back button in onClick.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public interface IRefreshWeiboCallback {
		public void onRefreshView();
	}
}
