/*
 * Shows one of three per-user lists, chosen by the integer "type" extra (1 orders, 2 favourite
 * goods, 3 questions; 0 shows none), and pages them in from the server. Each load builds an event
 * that carries the current start_count offset, sets mHttpHandler as its handler and queues it on
 * ConnectionService. mHttpHandler picks a branch by the event's class name, parses the XML reply,
 * fills mOrders, mFavorGoods or mQuestions, advances start_count and switches between the list
 * layout and the blank message. Login state lives in the account stored by LCRMUtility plus
 * mLoginStatus; logging in reloads through syncWithLCRM, and logging out empties the visible list.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import tw.dorlenor.com.a78.connection.event.BranchGetMyQuestionEvent;
import tw.dorlenor.com.a78.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a78.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchOrderInfoObject;
import tw.dorlenor.com.a78.object.BranchQuestionObject;
import tw.dorlenor.com.a78.object.MyFavorGoodsObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.RefreshListView;

/**
 * Acts as click listener for the back and login buttons; list rows and delete icons get their own
 * anonymous listeners inside the adapters.
 */
public class BranchGoodsMoreAcivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private String clientId = "";
	private TextView mTitle;
	private RefreshListView mFavorList;
	private RefreshListView mOrderList;
	private RefreshListView mQAList;
	  private ProgressDialog payDialog;
	
	private RelativeLayout mBack;
	private RelativeLayout mLogin;
	private RelativeLayout mOrderLayot;
	private RelativeLayout mFavorLayot;
	private RelativeLayout mQALayot;
	private RelativeLayout mBlankLayot;
	private TextView mLoginText;
	private TextView mBlankMsg;

	/**
	 * cid, cps_id, moid and apid are read once from the launch intent in onCreate. cid and cps_id
	 * go into list requests, apid into the order request, and moid and apid are forwarded to the
	 * screens opened from rows.
	 */
	private String cid;
	private String cps_id;
	private String moid;
	private String apid;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";

	/**
	 * The three adapters read the shared lists below by position instead of holding copies.
	 */
	private MyFavorAdapter mMyFavorAdapter;
	private OrderAdapter mOrderAdapter;
	private QuestionAdapter mQAAdapter;
	
	/**
	 * Paging offset sent with every list request, kept as a decimal string. syncWithLCRM, logout
	 * and clearData reset it to "0", and each non-empty reply adds its count, so "0" plus a count
	 * of 10 becomes "10".
	 */
	private String start_count = "0";

	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;

	/**
	 * Set to true whenever a row opens another screen.
	 */
	private boolean mBackFromDetail = false;

	/**
	 * 0 means logged out and makes the login button open the login screen; 1 means logged in and
	 * makes the same button log out.
	 */
	private int mLoginStatus = 0;

	/**
	 * sg_id of the favourite whose delete was last confirmed; the delete reply removes the first
	 * favourite with this id from mFavorGoods.
	 */
	private String mDelId;

	/**
	 * Copy of the "type" extra. It selects which list loads, which layout shows and which list
	 * clearData and logout empty; values other than 1, 2 or 3 load nothing.
	 */
	private int mViewType = 0;

	/**
	 * Backing data for the adapters; every change must be followed by the matching
	 * notifyDataSetChanged, or the list view and its data drift apart.
	 */
	private List<MyFavorGoodsObject> mFavorGoods = new ArrayList<MyFavorGoodsObject>();
	private List<BranchOrderInfoObject> mOrders = new ArrayList<BranchOrderInfoObject>();
	private List<BranchQuestionObject> mQuestions = new ArrayList<BranchQuestionObject>();

	/**
	 * Named values for the "type" extra; the switches below use the matching literals 0 to 3.
	 */
	public static final int MORE_INFO = 0;
	public static final int MORE_ORDER = 1;
	public static final int MORE_FAVOR = 2;
	public static final int MORE_QA = 3;

	/**
	 * Runs when the screen comes back into view, for example after a detail or login screen. With
	 * login enabled and an account stored it reloads from offset zero; with login enabled and no
	 * account it only shows the login prompt. With login disabled it requests the current list
	 * without an account, using start_count as it stands rather than resetting it.
	 */
	@Override
	protected void onRestart() {
		if (Utility.getLoginSwitch()) {
			if (LCRMUtility.getUserAccount(mContext) != null) {

				syncWithLCRM();

			} else {
				// display login message
				mLoginStatus = 0;
				mLoginText.setText(mContext.getResources().getString(
						R.string.login_lcrm));

				mBlankMsg.setText(getResources().getString(
						R.string.shop2_more_login_msg));
			}
		} else {
			switch (mViewType) {
			case 1:
				BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						Utility.getWMID(), null, start_count, null, apid);
				inquireEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(inquireEvent);
				break;
			case 2:
				GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						cps_id, null, start_count, null);
				mGetFavorGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
				break;
			case 3:
				BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(
						BranchGoodsMoreAcivity.this, cid, Utility.getWMID(),
						null,
						start_count, null, null, "0");
				mQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mQuestionEvent);
				break;
			}
		}
		super.onRestart();
	}

	/**
	 * Unregisters the receiver registered in onCreate; the two calls must stay paired, because
	 * unregistering a receiver that is not registered throws an IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_goods_more_detail);

		mContext = this;

		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		cid = this.getIntent().getStringExtra("cid");
		cps_id = this.getIntent().getStringExtra("cps_id");

		// Listens for the login library's completion broadcast, so that a login finished on
		// another screen refreshes this one through mLoginReceiver.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 the not-exported flag is passed, so only this app can deliver the broadcast;
		// older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mTitle = (TextView) findViewById(R.id.shop_title);
		mFavorList = (RefreshListView) findViewById(R.id.branch_forvar_list);
		mOrderList = (RefreshListView) findViewById(R.id.branch_order_list);
		mQAList = (RefreshListView) findViewById(R.id.branch_qa_list);
		mBack = (RelativeLayout) this.findViewById(R.id.btn_back);
		mLoginText = (TextView) this.findViewById(R.id.btn_login_text);
		mOrderLayot = (RelativeLayout) this.findViewById(R.id.order_layout);
		mFavorLayot = (RelativeLayout) this.findViewById(R.id.favor_layout);
		mQALayot = (RelativeLayout) this.findViewById(R.id.qa_layout);
		mBlankLayot = (RelativeLayout) this.findViewById(R.id.blank_layout);
		mBlankMsg = (TextView) this.findViewById(R.id.blank_msg);
		mLogin = (RelativeLayout) this.findViewById(R.id.btn_login);

		mBack.setOnClickListener(this);

		mTitle.setText(this.getIntent().getStringExtra("title"));

		mLogin.setOnClickListener(this);

		// Adapters are attached before any request is queued, so a reply that calls
		// notifyDataSetChanged always finds them in place.
		mMyFavorAdapter = new MyFavorAdapter(this);
		mQAAdapter = new QuestionAdapter(this);
		mOrderAdapter = new OrderAdapter(this);

		mFavorList.setAdapter(mMyFavorAdapter);
		mQAList.setAdapter(mQAAdapter);
		mOrderList.setAdapter(mOrderAdapter);

		payDialog = new ProgressDialog(mContext);

		// Loading more orders sends the current start_count. When an account is stored its
		// card_num goes in the fifth argument, otherwise null. The reply appends rows unless it
		// reports start 0.
		mOrderList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						Utility.getWMID(), LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility.getUserAccount(mContext).card_num,
						start_count, null, apid);
				inquireEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(inquireEvent);
			}
		});

		// Favourites pass null in the fifth argument and put the card number, or null, in the last
		// one.
		mFavorList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						cps_id, null, start_count, LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility
								.getUserAccount(mContext).card_num);
				mGetFavorGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
			}
		});

		mQAList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Both branches build the same request and differ only in the card number, which
				// is null when no account is stored.
				BranchGetMyQuestionEvent mQuestionEvent;
				if (LCRMUtility.getUserAccount(mContext) != null) {

					mQuestionEvent = new BranchGetMyQuestionEvent(
							BranchGoodsMoreAcivity.this, cid, Utility
									.getWMID(), LCRMUtility.getUserAccount(
									mContext).card_num, start_count, null,
							null, "0");
				} else {
					mQuestionEvent = new BranchGetMyQuestionEvent(
							BranchGoodsMoreAcivity.this, cid, Utility
									.getWMID(), null, start_count,
							null, null, "0");
				}
				mQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mQuestionEvent);
			}
		});

		// Defaults to 0 when the extra is missing. That hides every layout below and issues no
		// request.
		mViewType = this.getIntent().getIntExtra("type", 0);

		switch (mViewType) {
		case 0:
			mOrderLayot.setVisibility(View.GONE);
			mFavorLayot.setVisibility(View.GONE);
			mQALayot.setVisibility(View.GONE);
			mBlankLayot.setVisibility(View.GONE);
			break;
		// For types 1 to 3 the blank layout keeps its layout-file visibility and only its text is
		// set here; the reply handler toggles it later.
		case 1:
			mOrderLayot.setVisibility(View.VISIBLE);
			mFavorLayot.setVisibility(View.GONE);
			mQALayot.setVisibility(View.GONE);

			mBlankMsg.setText(getResources().getString(R.string.no_order));
			break;
		case 2:
			mOrderLayot.setVisibility(View.GONE);
			mFavorLayot.setVisibility(View.VISIBLE);
			mQALayot.setVisibility(View.GONE);
			mBlankMsg.setText(getResources()
					.getString(R.string.shop2_moreno_favor));
			break;
		case 3:
			mOrderLayot.setVisibility(View.GONE);
			mFavorLayot.setVisibility(View.GONE);
			mQALayot.setVisibility(View.VISIBLE);
			mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_qa));
			break;
		}

		mLogin.setOnClickListener(this);

		// Same decision as in onRestart. With login enabled and an account stored the list loads
		// with the card number; with login enabled and no account nothing loads and the prompt
		// shows; with login disabled the list loads anonymously.
		if (Utility.getLoginSwitch()) {
			if (LCRMUtility.getUserAccount(mContext) != null) {

				syncWithLCRM();
				
			} else {
				// display login message
				mLoginStatus = 0;
				mLoginText.setText(mContext.getResources().getString(
						R.string.login_lcrm));

				mBlankMsg.setText(getResources().getString(
						R.string.shop2_more_login_msg));
			}
		} else {
			switch (mViewType) {
			case 1:
				BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						Utility.getWMID(), null, start_count, null, apid);
				inquireEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(inquireEvent);
				break;
			case 2:
				GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
						BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
						cps_id, null, start_count, null);
				mGetFavorGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
				break;
			case 3:
				BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(
						BranchGoodsMoreAcivity.this, cid, Utility.getWMID(),
						null,
						start_count, null, null, "0");
				mQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mQuestionEvent);
				break;
			}
		}

	}

	/**
	 * Requires a stored account, since card_num, name and photo are read from it without a null
	 * check; every caller here checks or sets the account first. It resets the offset, sends the
	 * account's card number, name and photo to the server, reloads the current list from offset
	 * zero and turns the button into logout.
	 */
	void syncWithLCRM() {
		start_count = "0";
		
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(
				BranchGoodsMoreAcivity.this, Utility.getAID(),
				Utility.getWMID(), 
				LCRMUtility.getUserAccount(mContext).card_num,
				LCRMUtility.getUserAccount(mContext).name,
				null, null,
				LCRMUtility.getUserAccount(mContext).photo);
		// Queued with no handler set, unlike the list requests below.
		ConnectionService.getInstance().addAction(fbEvent);
		

		// load the list for the current view type
		switch (mViewType) {
		case 1:
			BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(
					BranchGoodsMoreAcivity.this, Utility.getAID(), cid,
					Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num,
					start_count, null,apid);
			inquireEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(inquireEvent);
			break;
		case 2:
			GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
					BranchGoodsMoreAcivity.this, Utility.getAID(), cid, cps_id,
					null, start_count, LCRMUtility.getUserAccount(mContext).card_num);
			mGetFavorGoodsEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
			break;
		case 3:
			BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(
					BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), LCRMUtility
							.getUserAccount(mContext).card_num, start_count, null,
					null, "0");
			mQuestionEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mQuestionEvent);
			break;
		}

		// Set right after queuing, so the button shows logout before any reply arrives.
		mLoginStatus = 1;
		mLoginText
				.setText(mContext.getResources().getString(R.string.shop2_more_logout));
		
		
	}

	/**
	 * Empties the current view's list, resets the offset and shows the login prompt in the blank
	 * layout, the same steps as the logout branch of onClick. It leaves the stored account
	 * untouched.
	 */
	public void clearData(){
		start_count = "0";
		
		mBlankLayot.setVisibility(View.VISIBLE);
		mBlankMsg.setText(getResources().getString(
				R.string.shop2_more_login_msg));
		switch (mViewType) {
		case 1:
			mOrders.clear();
			mOrderAdapter.notifyDataSetChanged();
			mOrderLayot.setVisibility(View.GONE);
			break;
		case 2:
			mFavorGoods.clear();
			mMyFavorAdapter.notifyDataSetChanged();
			mFavorLayot.setVisibility(View.GONE);
			break;
		case 3:
			mQuestions.clear();
			mQAAdapter.notifyDataSetChanged();
			mQALayot.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Back closes the screen with a slide-right animation. The login button starts login or logs
	 * out, depending on mLoginStatus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_login:
			if (mLoginStatus == 0) {

				Intent crm;
				// An app_sign_interface value of "1" picks IndexActivity as the login entry; any
				// other value picks ModeLoginActivity. After login, mLoginReceiver and onRestart
				// can each trigger syncWithLCRM.
				if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
					crm = new Intent(mContext, IndexActivity.class);
				} else {
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

			} else {
				// logout from crm
				mLoginStatus = 0;
				// Dropping the stored account makes later refresh requests and detail intents send
				// a null card number.
				LCRMUtility.setUserAccount(mContext, null);

				mLoginText.setText(mContext.getResources().getString(
						R.string.login_lcrm));
				
				this.start_count = "0";
				
				mBlankLayot.setVisibility(View.VISIBLE);
				mBlankMsg.setText(getResources().getString(
						R.string.shop2_more_login_msg));
				switch (mViewType) {
				case 1:
					mOrders.clear();
					mOrderAdapter.notifyDataSetChanged();
					mOrderLayot.setVisibility(View.GONE);
					break;
				case 2:
					mFavorGoods.clear();
					mMyFavorAdapter.notifyDataSetChanged();
					mFavorLayot.setVisibility(View.GONE);
					break;
				case 3:
					mQuestions.clear();
					mQAAdapter.notifyDataSetChanged();
					mQALayot.setVisibility(View.GONE);
					break;
				}

			}
			break;
		}
	}

	/**
	 * Receives every list and delete reply. getClassName(msg) tells which event produced msg.obj,
	 * which is read as an XML string encoded to UTF-8 bytes. A parse or parser-setup failure is
	 * printed, and because parsing comes before any update, the lists stay unchanged.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {
			
			// Any visible progress dialog is closed before a branch runs.
			if (payDialog.isShowing()) payDialog.dismiss();
			
			// Delete reply: a message element means the server answered. Its text is shown as a
			// toast, and the favourite is removed locally instead of reloading the list.
			if (getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName())){
				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList node = root.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if (node.getLength() > 0){
							mFavorLayot.setVisibility(View.VISIBLE);
							mBlankLayot.setVisibility(View.GONE);
							
							mFavorList.onRefreshComplete();
							String message = ((Element) node.item(0)).getFirstChild().getNodeValue();
							Toast.makeText(BranchGoodsMoreAcivity.this, message, Toast.LENGTH_SHORT).show();
							
							// Removes only the first favourite whose sg_id equals mDelId and then
							// stops; mDelId was set when the delete was confirmed.
							for (int i = 0 ; i < mFavorGoods.size(); i++){
								if (mDelId.equals(mFavorGoods.get(i).sg_id)){
									mFavorGoods.remove(i);
									mMyFavorAdapter.notifyDataSetChanged();
									break;
								}
							}
							
							// With favourites left, the reply's count and page decide whether
							// pulling loads more. For example, count 3 and page 10 give 3 <= 10,
							// so refreshing turns off and start_count rises by 3.
							if (mFavorGoods.size() > 0){
								int mCount = 0;
								int mPage = 0;

								if (root.getElementsByTagName("count").item(0) != null)
									mCount = Integer
											.valueOf(((Element) root
													.getElementsByTagName("count")
													.item(0)).getFirstChild()
													.getNodeValue());
								if (root.getElementsByTagName("page").item(0) != null)
									mPage = Integer
											.valueOf(((Element) root
													.getElementsByTagName("page")
													.item(0)).getFirstChild()
													.getNodeValue());

								if (mCount <= mPage)
									mFavorList.setRefreshable(false);
								else
									mFavorList.setRefreshable(true);

								int count = Integer.valueOf(start_count);
								start_count = Integer.toString(count + mCount);

								mMyFavorAdapter.notifyDataSetChanged();
								
							}else {
								// A list emptied by the delete swaps to the blank layout with the
								// no-favourites text.
								mFavorLayot.setVisibility(View.GONE);
								mBlankLayot.setVisibility(View.VISIBLE);
								mBlankMsg
										.setText(getResources()
												.getString(
														R.string.shop2_moreno_favor));
							}
						}else {
							// With no message element the favourites layout is hidden, even if
							// items remain in mFavorGoods.
							mFavorLayot.setVisibility(View.GONE);
							mBlankLayot.setVisibility(View.VISIBLE);
							mBlankMsg
									.setText(getResources()
											.getString(
													R.string.shop2_moreno_favor));
						}
						
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				
			}
			else if (getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())){
				// Order reply: start 0 marks a fresh first page, so existing orders are dropped
				// before the new list elements are appended; any other start appends.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList node = root.getElementsByTagName("list");
						BelleRoLog.e("in: ");
						
						// Every reply must carry a start element with a numeric first child,
						// because it is read without a presence check.
						int start = Integer.valueOf(((Element) root.getElementsByTagName("start").item(0)).getFirstChild().getNodeValue());
						if (start == 0){
							if (!mOrders.isEmpty())mOrders.clear();
						}
						
						mOrderList.onRefreshComplete();
						
						if (node.getLength() > 0){
							mBlankLayot.setVisibility(View.GONE);
							mOrderLayot.setVisibility(View.VISIBLE);
							// Each list element becomes one BranchOrderInfoObject, filled by
							// setData from that element's child nodes.
							for (int i = 0 ; i < node.getLength() ; i++){
								Element contentElement = (Element) node.item(i);
								
								BranchOrderInfoObject contentObject = new BranchOrderInfoObject();
								contentObject.setData(contentElement.getChildNodes());
								
								mOrders.add(contentObject);
								
								BelleRoLog.e("count: " + node.getLength());
							}
							
							int mCount = 0;
							int mPage  = 0;
							
							if (root.getElementsByTagName("count").item(0) != null)
								mCount = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
							if (root.getElementsByTagName("page").item(0) != null)
								mPage  = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
							
							// Orders stay refreshable unless count is strictly below page, while
							// favourites and questions stop at count <= page. For example, count
							// 10 and page 10 keeps order loading on but turns the other two off.
							if (mCount < mPage) 
								mOrderList.setRefreshable(false);
							else
								mOrderList.setRefreshable(true);
							
							// With start_count "20" and a count of 10, the next request asks from
							// "30".
							int count = Integer.valueOf(start_count);
							start_count = Integer.toString(count + mCount);
						}
						else if(node.getLength() == 0){

							// An empty page turns off further loading but keeps any rows already
							// shown.
							mOrderList.setRefreshable(false);
						}
						mOrderAdapter.notifyDataSetChanged();
						// Checked after merging, so the no-orders message appears only when no
						// orders are held at all, such as a first page with no list elements.
						if (mOrders.size() == 0){	
							mBlankLayot.setVisibility(View.VISIBLE);
							mOrderLayot.setVisibility(View.GONE);
							mBlankMsg
									.setText(getResources()
											.getString(
													R.string.no_order));
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				
			}
			else if (getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName())){
				 // Favourites reply: the same start-0 reset and append rules as orders, using
				 // setFavorData. An empty page shows the no-favourites message even when earlier
				 // pages are still in mFavorGoods, and it leaves refreshable as it was.
				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
				        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						int start = Integer.valueOf(((Element) root.getElementsByTagName("start").item(0)).getFirstChild().getNodeValue());
						if (start == 0){
							if (!mFavorGoods.isEmpty()) mFavorGoods.clear();
						}
						mFavorList.onRefreshComplete();
						if (nodes.getLength() > 0){
							
							mBlankLayot.setVisibility(View.GONE);
							mFavorLayot.setVisibility(View.VISIBLE);
							for (int i = 0 ; i < nodes.getLength() ; i++){
								Element contentElement = (Element) nodes.item(i);
								
								MyFavorGoodsObject contentObject = new MyFavorGoodsObject();
								contentObject.setFavorData(contentElement.getChildNodes());
								
								mFavorGoods.add(contentObject);
								
								BelleRoLog.e("count: " + nodes.getLength());
							}
							
							int mCount = 0;
							int mPage  = 0;
							
							if (root.getElementsByTagName("count").item(0) != null)
								mCount = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
							if (root.getElementsByTagName("page").item(0) != null)
								mPage  = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
							
							// Favourites stop loading once count <= page; count 10 with page 20
							// turns refreshing off.
							if (mCount <= mPage)
								mFavorList.setRefreshable(false);
							else
								mFavorList.setRefreshable(true);
							
							int count = Integer.valueOf(start_count);
							start_count = Integer.toString(count + mCount);
							
							mMyFavorAdapter.notifyDataSetChanged();
						}
						else{
							mBlankLayot.setVisibility(View.VISIBLE);
							mFavorLayot.setVisibility(View.GONE);
							mBlankMsg
									.setText(getResources()
											.getString(
													R.string.shop2_moreno_favor));
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				
			}
			else if (getClassName(msg).equals(BranchGetMyQuestionEvent.class.getName())){
				
				 // Questions reply: the same paging rules as favourites, using setQuestionData and
				 // the no-questions message for an empty page.
				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						  Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						int start = Integer.valueOf(((Element) root.getElementsByTagName("start").item(0)).getFirstChild().getNodeValue());
						if (start == 0){
							if (!mQuestions.isEmpty()) mQuestions.clear();
						}
						BelleRoLog.e("start:" + start);
						
						mQAList.onRefreshComplete();
						if (nodes.getLength() > 0){
							mQALayot.setVisibility(View.VISIBLE);
							mBlankLayot.setVisibility(View.GONE);
							for (int i = 0 ; i < nodes.getLength() ; i++){
								Element contentElement = (Element) nodes.item(i);
								
								BranchQuestionObject contentObject = new BranchQuestionObject();
								contentObject.setQuestionData(contentElement.getChildNodes());
								
								mQuestions.add(contentObject);
								
								BelleRoLog.e(" mQAList count: " + nodes.getLength());
							}
							
							int mCount = 0;
							int mPage  = 0;
							
							if (root.getElementsByTagName("count").item(0) != null)
								mCount = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
							if (root.getElementsByTagName("page").item(0) != null)
								mPage  = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
							
							if (mCount <= mPage) 
								mQAList.setRefreshable(false);
							else
								mQAList.setRefreshable(true);
							
							int count = Integer.valueOf(start_count);
							start_count = Integer.toString(count + mCount);
							
							mQAAdapter.notifyDataSetChanged();
						}
						else{
							mQALayot.setVisibility(View.GONE);
							mBlankLayot.setVisibility(View.VISIBLE);
							mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_qa));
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
	 * On the login library's completion broadcast, stores the account carried in the "account"
	 * extra and reloads through syncWithLCRM; a broadcast without an account changes nothing.
	 * Storing the account first is required, because syncWithLCRM reads it back from LCRMUtility.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {

				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");

				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					mLoginStatus = 1;

                    syncWithLCRM();
				}

			}
		}

	};

	/**
	 * Child views of one favourite row, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		PicImageView img1;
		TextView title;
		TextView price;
		ImageView deletel;
	}

	/**
	 * Child views of one order row, cached the same way.
	 */
	class ViewHolderOrder {
		TextView date;
		TextView number;
		TextView status;
		TextView total;
		ImageView arrow;
	}

	class ViewHolderSina {
		PicImageView img1;
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		LinearLayout mAnswerLayout;
		TextView answer;
		TextView answerTime;
	}

	/**
	 * Child views of one question row, cached the same way.
	 */
	class ViewQAHolder {
		TextView goodTime;
		TextView goodsName;
		TextView branchName;
	}

	/**
	 * Renders mFavorGoods. getItem and getItemId return fixed values, so listeners read the list
	 * by position instead.
	 */
	class MyFavorAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;

		public MyFavorAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setShowType(int type) {
			showType = type;
		}

		@Override
		public int getCount() {
			return mFavorGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			
			// only reuse rows inflated here; a TextView carries no ViewHolder tag
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_myfavor_list_item,
						null);
				holder = new ViewHolder();
				holder.img1 = (PicImageView) convertView
						.findViewById(R.id.shop_item_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_module_name1);
				holder.price = (TextView) convertView
						.findViewById(R.id.item_price);
				holder.deletel = (ImageView) convertView
						.findViewById(R.id.btn_del);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Image, name and price come from the favourite at this position; the price is
			// prefixed with the currency string and a space.
			holder.img1.setPic(mFavorGoods.get(position).icon);
			holder.title.setText(mFavorGoods.get(position).sg_name);
			holder.price.setText(getResources().getString(R.string.money_sign)
					+ " " + mFavorGoods.get(position).sg_price);

			// A new listener is attached on every bind and captures position, so a recycled row
			// deletes the item it currently shows. Confirming records mDelId and sends the delete
			// with the item's own cid and cps_id rather than the screen's; mHttpHandler handles
			// the reply.
			holder.deletel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
					.setTitle("刪除商品").setMessage("確定刪除此商品？")
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDelId = mFavorGoods.get(position).sg_id;

			            	BranchGoodsDelFavorEvent delEvent = new BranchGoodsDelFavorEvent(
			            			mContext, Utility.getAID(), mFavorGoods.get(position).cid, mFavorGoods.get(position).cps_id,
			            			mFavorGoods.get(position).sg_id, 
									LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility.getUserAccount(mContext).card_num);
			            	delEvent.setHandler(mHttpHandler);
			            	ConnectionService.getInstance().addAction(delEvent);
						}
					});
					
					alert.show();
				}
			});

			// Tapping a row opens the reservation screen when getTicketSwitch() returns 3, and the
			// goods detail otherwise. It passes the item's cid, cps_id and sg_id along with this
			// screen's moid and apid.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBackFromDetail = true;
        			Intent mIntent;
                    if(Utility.getTicketSwitch() != 3) {
                        mIntent = new Intent(mContext, BranchGoodsInfoActivity.class);
                    }else{
                        mIntent = new Intent(mContext, DrinkReserveActivity.class);
                    }
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", moid);
					mIntent.putExtra("apid", apid);
					mIntent.putExtra("cid", mFavorGoods.get(position).cid);
					mIntent.putExtra("cps_id",
							mFavorGoods.get(position).cps_id);
					mIntent.putExtra("sg_id", mFavorGoods.get(position).sg_id);
					mContext.startActivity(mIntent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}
	}

	/**
	 * Renders mOrders; only rows with an order id open the order detail.
	 */
	class OrderAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolderOrder holder;
			
			// only reuse rows inflated here; a TextView carries no ViewHolder tag
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(
						R.layout.view_branch_order_info_item, null);
				holder = new ViewHolderOrder();
				holder.date = (TextView) convertView
						.findViewById(R.id.order_date);
				holder.number = (TextView) convertView
						.findViewById(R.id.order_number);
				holder.status = (TextView) convertView
						.findViewById(R.id.order_status);
				holder.total = (TextView) convertView
						.findViewById(R.id.order_total);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);

				convertView.setTag(holder);
			} else
				holder = (ViewHolderOrder) convertView.getTag();

			Calendar cal = Calendar.getInstance();
			// rdt is treated as seconds: it is parsed with Long.decode, which also accepts 0x or #
			// hex prefixes and reads a leading 0 as octal. getTimeDiff() is subtracted before the
			// value is scaled to milliseconds.
			cal.setTimeInMillis((Long.decode(mOrders.get(position).rdt) - Utility.getTimeDiff())* (long) 1000);
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1.
			int mounth = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			
			// Only the minutes are zero-padded, so hour 9 and minute 7 show as "9:07".
			holder.date.setText(year + "." + mounth + "." + day + " " + hour +":" + (minute < 10 ? "0" + minute : "" + minute));
			
			holder.number.setText(mOrders.get(position).order_number);
			// A shipping value of "0" shows the first status text; any other value shows the
			// second, each with its own colour.
			if (mOrders.get(position).shipping.equals("0")){
				holder.status.setText(mContext.getResources().getString(
						R.string.order_status_0));
				holder.status.setTextColor(Color.parseColor("#7d7d7d"));
			}
			else{
				 holder.status.setText(mContext.getResources().getString(
							R.string.order_status_1));
				 holder.status.setTextColor(Color.parseColor("#548412"));
			}
			holder.total.setText(getResources().getString(
					R.string.money_sign)
					+ " " + mOrders.get(position).total);
			
			// Only orders with a non-empty oid get the arrow and a click listener. The else branch
			// clears the listener, so a recycled row from a clickable order does not stay
			// clickable.
			if (!mOrders.get(position).oid.equals("")){
				holder.arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							mBackFromDetail = true;
							Intent mIntent1 = new Intent(mContext,
									BranchInquireOrderActivity.class);
							mIntent1.putExtra("aid", Utility.getAID());
							mIntent1.putExtra("moid", moid);
							mIntent1.putExtra("cid", cid);
							mIntent1.putExtra("apid", apid);
							// fb_id carries the stored card number, or null when logged out.
							mIntent1.putExtra("fb_id", LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility
									.getUserAccount(mContext).card_num);
							mIntent1.putExtra("oid",
									mOrders.get(position).oid);
							mContext.startActivity(mIntent1);
							((Activity) mContext).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			} else {
				holder.arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}

			return convertView;
		}
	}

	/**
	 * Renders mQuestions; each row opens the thread for that question.
	 */
	class QuestionAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;

		public QuestionAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			final ViewQAHolder holder;
			
			// only reuse rows inflated here; a TextView carries no ViewHolder tag
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(
						R.layout.view_more_question_list_item, null);
				holder = new ViewQAHolder();
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.good_name);
				holder.branchName = (TextView) convertView
						.findViewById(R.id.good_branch);
				holder.goodTime = (TextView) convertView
						.findViewById(R.id.good_time);
				convertView.setTag(holder);
			} else
				holder = (ViewQAHolder) convertView.getTag();

			holder.goodsName.setText(mQuestions.get(position).cpg_name);
			holder.branchName.setText(mQuestions.get(position).cps_title);
			// The pdt value is formatted by Utility.getTimeFormat using this adapter's context.
			holder.goodTime.setText(Utility.getTimeFormat(mContext,
					mQuestions.get(position).pdt));
			

			// Opens the question thread for this row. It passes the question's sg_id, cpq_id,
			// product name, branch title and icon, together with this screen's cid, cps_id, moid,
			// apid and the card number or null.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						
						mBackFromDetail = true;
						Intent intent = new Intent(
								BranchGoodsMoreAcivity.this,
								BranchMyQuestionActivity.class);
						intent.putExtra("cid", cid);
						intent.putExtra("cps_id", cps_id);
						intent.putExtra("sg_id", mQuestions.get(pos).sg_id);
						intent.putExtra("cpq_id",
								mQuestions.get(pos).cpq_id);
						intent.putExtra("moid", moid);
						intent.putExtra("apid", apid);
						intent.putExtra("name",
								mQuestions.get(pos).cpg_name);
						intent.putExtra("branch",
								mQuestions.get(pos).cps_title);
						intent.putExtra("icon",
								mQuestions.get(pos).wm_pic);
						intent.putExtra(
								"fb_id",
								LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility.getUserAccount(mContext).card_num);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
				}
			});

			return convertView;
		}
	}
}
