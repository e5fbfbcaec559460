/*
 * Shows one reservable drink item and lets the user pick options, a time slot and a quantity, then
 * add it to the cart. onCreate reads the ids from the launching Intent and queues three requests
 * (cart message, goods info, reserve date) on ConnectionService. Their XML replies come back to
 * mHttpHandler, which parses each one by event class and fills the views, the spec rows and the
 * default time slot. Spec rows open mSpecHandler's dialog, whose adapter records choices in
 * mSelectSpecList. Add-to-cart checks quantity against mActStock and needs every spec group
 * chosen. If login is required but missing, isBuyClick defers the add until the login receiver or
 * syncWithLCRM replays it.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a78.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a78.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a78.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a78.connection.event.GetReserveDateEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchGoodsObject;
import tw.dorlenor.com.a78.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a78.object.ReserveDateDetailObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.BranchCertSlidingDrawer;

/**
 * Serves as the single click listener for every button wired in onCreate; network replies reach it
 * through mHttpHandler and spec choices through mSpecHandler.
 */
public class DrinkReserveActivity extends BaseActivity implements
		OnClickListener {
	private Context mContext;
	private PicImageView mGoodPic;
	private TextView mGoodNameTW;
	private TextView mGoodNameEN;
	private TextView mPrice;
	private TextView mSpecialPrice;
	private TextView mSelectAmount;
	private TextView mSelectSweet;
	private TextView mSelectHot;
	private TextView mReadMore;
	private TextView mReserveInfo;
	private TextView mTitle;
	private TextView mDeliverTime;
	private TextView mSelectTime;
	private TextView mNoReserveAble;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnAmount;
	private RelativeLayout mBtnHot;
	private RelativeLayout mBtnSweet;
	private RelativeLayout mBtnAddCart;
	private RelativeLayout mBtnQAndA;
	private RelativeLayout mLogin;
	private ViewPager mHeaderPager;
	private MyPagerAdapter mPagerAdapter;
	private ImageView mAddFavor;
	private List<View> mListViews = new ArrayList<View>();
	private ImageView[] dotsHeader;
	private BranchCertSlidingDrawer mShoppingCert;
	private ImageView mBtnSelect;
	private LinearLayout mDotLayout;
	private EditText mInputCount;
	private ImageView mBtnMember;
	/**
	 * The ids from here through sg_id, except cstm_id, are read from the launching Intent in
	 * onCreate and passed unchanged into every event and child Intent.
	 */
	private String cid;
	private String apid;
	private String moid;
	private String aid;
	private String cps_id;
	private String sg_id;
	/**
	 * Stays null until the first reserve-date reply or the date picker result supplies a slot;
	 * onClick refuses to add to the cart while it is null.
	 */
	private String cstm_id;
	/** The chosen time slot's stock, which the quantity may not exceed. */
	private String mActStock = "0";
	/**
	 * Created empty in onCreate so the handler's isShowing() checks work before any add-to-cart;
	 * replaced by ProgressDialog.show each time a cart request is sent.
	 */
	private ProgressDialog proDialog;
	/**
	 * One SelectObj per spec group the user has picked; the cart checks require its size to equal
	 * mSpecList's size.
	 */
	private List<SelectObj> mSelectSpecList = new ArrayList<DrinkReserveActivity.SelectObj>();
	/**
	 * Set when add-to-cart is pressed without an account, so the add is replayed once login
	 * finishes; each replay clears it first.
	 */
	private boolean isBuyClick = false;
	private RelativeLayout mSpecLayout;
	/**
	 * Filled from the cpgs elements of the goods info reply; its index matches the order of rows
	 * in mSpecListLayout and the msg.what sent to mSpecHandler.
	 */
	private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();
	private LinearLayout mSpecListLayout;
	private WebView mGoodInfo;
	private TextView mItemRemark;
	private GoodsSpecAdapter mGoodsSpecAdapter;
	RelativeLayout mDialogBack;
	TextView mDialogTitle;
	private Dialog mSpecDialog;
	private LinearLayout mReserveTimeLayout;
	/**
	 * Last cart message text from the server, handed to mShoppingCert for display.
	 */
	String mCart_Message = "";

	/**
	 * Set by the login receiver so the next onRestart skips a second sync; onRestart then clears
	 * it so later restarts sync again.
	 */
	private boolean mIsLogin = false;
	/**
	 * On the LOGIN_COMPLETED broadcast, stores the account, swaps the login button for the member
	 * button, refreshes cart count and favorite state, and replays a pending add-to-cart.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				mIsLogin = true;
				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);

					// No handler is set on this event, so its reply is not processed in this
					// class.
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context,
							Utility.getAID(), Utility.getWMID(),
							account.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(fbEvent);
					mLogin.setVisibility(View.GONE);
					mBtnMember.setVisibility(View.VISIBLE);

					mShoppingCert.syncCertCountLCRM(context, true);

					GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
							DrinkReserveActivity.this, aid, cid, cps_id, sg_id,
							null, account.card_num);
					mGetFavorGoodsEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(
							mGetFavorGoodsEvent);
					// Replays the add that onClick deferred, using the same checks and order as
					// onClick so a bad quantity still stops the request after login.
					if (isBuyClick) {
						isBuyClick = false;

						// Checks run in order: empty or "0", then over stock, then an unchosen
						// spec group. Example: count "3" with mActStock "2" fails the second
						// check, shows goods_over_count and sends nothing.
						if (mInputCount.getText().toString().equals("0")
								|| mInputCount.getText().toString().trim()
										.equals("")) {
							Toast.makeText(
									DrinkReserveActivity.this,
									getResources().getString(
											R.string.goods_count_err),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (Integer.parseInt(mInputCount.getText()
								.toString()) > Integer.parseInt(mActStock)) {
							Toast.makeText(
									DrinkReserveActivity.this,
									getResources().getString(
											R.string.goods_over_count),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (mSpecList.size() > 0
								&& mSelectSpecList.size() != mSpecList.size()) {
							Toast.makeText(
									DrinkReserveActivity.this,
									getResources().getString(
											R.string.select_goods_spec),
									Toast.LENGTH_SHORT).show();
							return;
						}
						String count = mInputCount.getText().toString();
						String content = null;
						// Builds one JSON object per choice with the four SelectObj fields; two
						// chosen groups give a two-element array. With no spec groups content
						// stays null and the request carries no options.
						if (mSelectSpecList.size() > 0) {
							JSONArray arr = new JSONArray();
							try {
								for (int i = 0; i < mSelectSpecList.size(); i++) {
									JSONObject obj = new JSONObject();
									obj.put("cpgs_id",
											mSelectSpecList.get(i).cpgs_id);
									obj.put("cpgs_name",
											mSelectSpecList.get(i).cpgs_name);
									obj.put("ccst_id",
											mSelectSpecList.get(i).ccst_id);
									obj.put("ccst_name",
											mSelectSpecList.get(i).ccst_name);
									arr.put(obj);
								}
								content = arr.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Dismissed by mHttpHandler's BranchAddCartEvent branch whether the reply
						// succeeds or fails.
						proDialog = ProgressDialog.show(mContext, "", mContext
								.getResources().getString(R.string.shop2_loading),
								true, true);
						// Uses the card number from the broadcast account rather than reading it
						// back from LCRMUtility.
						BranchAddCartEvent addCartEvent = new BranchAddCartEvent(
								mContext, aid, apid, moid, cid, cps_id, sg_id,
								count, account.card_num, content, cstm_id);
						addCartEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(addCartEvent);
					}
				}
			}
		}
	};

	/**
	 * Unregisters the receiver registered in onCreate; the two calls must stay paired across the
	 * activity's life.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	/**
	 * Runs when returning from another activity such as login. With a stored account it resyncs
	 * unless the receiver just did. Without one it shows the login button.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (LCRMUtility.getUserAccount(this) != null) {
			if (!mIsLogin) {
				syncWithLCRM();
			} else {
				mIsLogin = false;
			}
		} else {
			mBtnMember.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds nothing beyond the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the member button, refreshes favorite state and cart count, then replays a deferred
	 * add. Dereferences the stored account's card_num, so callers must check that an account
	 * exists, as onCreate and onRestart do.
	 */
	void syncWithLCRM() {
		mLogin.setVisibility(View.GONE);
		mBtnMember.setVisibility(View.VISIBLE);
		GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
				DrinkReserveActivity.this, aid, cid, cps_id, sg_id,
				null,
				LCRMUtility.getUserAccount(DrinkReserveActivity.this).card_num);
		mGetFavorGoodsEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
		mShoppingCert.syncCertCountLCRM(this, true);
		if (isBuyClick) {
			isBuyClick = false;
			if (mInputCount.getText().toString().equals("0")
					|| mInputCount.getText().toString().trim().equals("")) {
				Toast.makeText(DrinkReserveActivity.this,
						getResources().getString(R.string.goods_count_err),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mActStock)) {
				Toast.makeText(DrinkReserveActivity.this,
						getResources().getString(R.string.goods_over_count),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (mSpecList.size() > 0
					&& mSelectSpecList.size() != mSpecList.size()) {
				Toast.makeText(DrinkReserveActivity.this,
						getResources().getString(R.string.select_goods_spec),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String count = mInputCount.getText().toString();
			String content = null;
			if (mSelectSpecList.size() > 0) {
				JSONArray arr = new JSONArray();
				try {
					for (int i = 0; i < mSelectSpecList.size(); i++) {
						JSONObject obj = new JSONObject();
						obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
						obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
						obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
						obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
						arr.put(obj);
					}
					content = arr.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Unlike the receiver and onClick, no progress dialog is shown here; the handler only
			// dismisses it when it is showing.
			BranchAddCartEvent addCartEvent = new BranchAddCartEvent(mContext,
					aid, apid, moid, cid, cps_id, sg_id, count,
					LCRMUtility.getUserAccount(mContext).card_num, content,
					cstm_id);
			addCartEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(addCartEvent);
		}
	}

	/**
	 * The ids must be read before the events below are built, since every event takes them. The
	 * receiver is registered before any login screen can be launched from this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_reserve_cart);

		// Loads a window background from the path part starting at the last "/files". Example:
		// "a/b/files/bg.png" gives "files/bg.png"; with no "/files" lastIndexOf returns -1 and the
		// whole string is used.
		if (Utility.getAPPLayoutData().inside != null) {
			String bg = Utility.getAPPLayoutData().inside;
			int index = bg.lastIndexOf("/files");
			ImageLoader.getPicBitmap(this, bg.substring(index + 1),
					new LoadCallback() {
						@Override
						public void result(int statusCode,
								String resourceLocation, Object response) {
							if (statusCode == LOAD_SUCCESS) {
								Bitmap bitmap = (Bitmap) response;
								Drawable drawable = new BitmapDrawable(
										getResources(), bitmap);
								getWindow().setBackgroundDrawable(drawable);
							}
						}
					});
		}

		// The dialog is reused for every spec group; mSpecHandler replaces its content on each
		// open.
		mSpecDialog = new Dialog(this, R.style.CustomDialogTheme);
		proDialog = new ProgressDialog(mContext);

		mGoodsSpecAdapter = new GoodsSpecAdapter(this);

		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");

		// The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent from within the app. Older versions use the two-argument
		// form.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnAmount = (RelativeLayout) findViewById(R.id.btn_select_amount);
		mBtnHot = (RelativeLayout) findViewById(R.id.btn_select_hot);
		mBtnSweet = (RelativeLayout) findViewById(R.id.btn_select_sweet);
		mBtnAddCart = (RelativeLayout) findViewById(R.id.btn_add_cart_reserve);
		mBtnQAndA = (RelativeLayout) findViewById(R.id.btn_qanda);
		mDotLayout = (LinearLayout) findViewById(R.id.header_viewGroup);
		mGoodPic = (PicImageView) findViewById(R.id.commodity_module_pic);
		mHeaderPager = (ViewPager) findViewById(R.id.list_header);
		mLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mGoodNameTW = (TextView) findViewById(R.id.good_name_tw);
		mGoodNameEN = (TextView) findViewById(R.id.good_name_en);
		mSpecialPrice = (TextView) findViewById(R.id.sale_price);
		mPrice = (TextView) findViewById(R.id.price);
		mSelectAmount = (TextView) findViewById(R.id.select_amount);
		mSelectSweet = (TextView) findViewById(R.id.select_sweet);
		mSelectHot = (TextView) findViewById(R.id.select_hot);
		mReserveInfo = (TextView) findViewById(R.id.deliver_date_count);
		mDeliverTime = (TextView) findViewById(R.id.deliver_time);
		mSelectTime = (TextView) findViewById(R.id.select_else_time);
		mReadMore = (TextView) findViewById(R.id.read_more);
		mInputCount = (EditText) findViewById(R.id.input_count);
		mBtnMember = (ImageView) findViewById(R.id.btn_member);
		mAddFavor = (ImageView) findViewById(R.id.add_favor);
		mItemRemark = (TextView) findViewById(R.id.item_remark);
		mSpecLayout = (RelativeLayout) findViewById(R.id.goods_spec_layout);
		mSpecListLayout = (LinearLayout) findViewById(R.id.add_spec_layout);
		mShoppingCert = (BranchCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mGoodInfo = (WebView) findViewById(R.id.good_info);
		mReserveTimeLayout = (LinearLayout) findViewById(R.id.reserve_time_layout);
		mNoReserveAble = (TextView) findViewById(R.id.reserve_no_msg);

		mBtnMember.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnAmount.setOnClickListener(this);
		mBtnHot.setOnClickListener(this);
		mBtnSweet.setOnClickListener(this);
		mBtnAddCart.setOnClickListener(this);
		mBtnQAndA.setOnClickListener(this);
		mReadMore.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mSelectTime.setOnClickListener(this);
		mAddFavor.setOnClickListener(this);

		// Strikes through the original price, since mSpecialPrice shows the sale price beside it.
		mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// The three requests below are independent; mHttpHandler tells their replies apart by
		// event class name, so arrival order does not matter.
		GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(
				this, aid, apid, moid, cid);
		mGetCartMsgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCartMsgEvent);

		GetBranchGoodsInfoEvent infoEvent = new GetBranchGoodsInfoEvent(this,
				aid, moid, apid, cid, cps_id, sg_id);
		infoEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(infoEvent);

		// The reply's first listed slot becomes the default cstm_id and mActStock.
		GetReserveDateEvent getDate=new GetReserveDateEvent(mContext, cid, cps_id, null, sg_id, null);
		getDate.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(getDate);
		
		mShoppingCert.setCID(moid, apid, cid);

		// Sets the initial login button state; the account check below can override it, showing
		// login whenever no account is stored.
		if (Utility.getLoginSwitch()) {
			mLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		} else {
			mLogin.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
		}
		if (LCRMUtility.getUserAccount(this) != null) {
			syncWithLCRM();
		} else {
			mBtnMember.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handles only request code 10528, the code used when onClick opens ReserveSelectDateActivity.
	 * Login results (1001) fall to default; login completion arrives through mLoginReceiver and
	 * onRestart instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// result of picking another reserve time
		case 10528:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the picker is expected to return data carrying a "detail" extra.
				Bundle extras = data.getExtras();

				if (extras != null) {
					ReserveDateDetailObject detail = (ReserveDateDetailObject) extras
							.getSerializable("detail");
					String detailDate = String
							.format(getResources().getString(
									R.string.reserve_drink_time_info),
									detail._cstm_time, detail.act_stock);
					mReserveInfo.setText(detailDate);
					mDeliverTime.setText(detail.memo);
					// Replacing both values makes the next add-to-cart use the picked slot and
					// check against that slot's stock.
					cstm_id=detail.cstm_id;
					mActStock=detail.act_stock;
				}
			}

			break; 
		default:
			break;
		}

	}
	
	/**
	 * Dispatches on view id; each branch matches a view whose listener was set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_login) {
			Intent crm;
			// app_sign_interface "1" selects IndexActivity; any other value selects
			// ModeLoginActivity. The same choice is repeated in the deferred add-to-cart path.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
				crm = new Intent(mContext, IndexActivity.class);
			else
				crm = new Intent(mContext, ModeLoginActivity.class);
			crm.setAction("com.bellero.lcrm.backafterlogin");

			startActivityForResult(crm, 1001);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else if (v.getId() == R.id.btn_member) {
			// Passes the ids and this activity's own "info" extra on to BranchMoreActivity.
			Intent more = new Intent(mContext, BranchMoreActivity.class);
			more.putExtra("moid", moid);
			more.putExtra("apid", apid);
			more.putExtra("cid", cid);
			more.putExtra("cps_id", cps_id);
			more.putExtra("info", getIntent().getStringExtra("info"));
			mContext.startActivity(more);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.select_else_time) {
			// The chosen slot comes back through onActivityResult under request code 10528.
			Intent selectDate=new Intent(mContext, ReserveSelectDateActivity.class);
			selectDate.putExtra("cid", cid);
			selectDate.putExtra("cps_id", cps_id);
			selectDate.putExtra("sg_id", sg_id);
			startActivityForResult(selectDate, 10528);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.add_favor) {
			// The icon's selected state decides between add and delete, but the state changes only
			// when a reply arrives in mHttpHandler, not on tap. With the login switch off, a tap
			// does nothing.
			if (Utility.getLoginSwitch()) {
				if (LCRMUtility.getUserAccount(mContext) != null) {
					if (!mAddFavor.isSelected()) {
						BranchGoodsAddFavorEvent addEvent = new BranchGoodsAddFavorEvent(
								mContext, aid, cid, cps_id, sg_id,
								LCRMUtility.getUserAccount(mContext).card_num);
						addEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(addEvent);
					} else {
						BranchGoodsDelFavorEvent delEvent = new BranchGoodsDelFavorEvent(
								mContext, aid, cid, cps_id, sg_id,
								LCRMUtility.getUserAccount(mContext).card_num);
						delEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(delEvent);
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.shop2_more_login_msg),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.read_more) {
			// Expands the WebView to its full content height and hides the read-more link.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mGoodInfo.setLayoutParams(params);
			mReadMore.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btn_qanda) {
			// Asking a question needs a stored account, whose card number is sent as fb_id.
			if (LCRMUtility.getUserAccount(mContext) != null) {
				Intent mIntent = new Intent(mContext,
						BranchQuestionActivity.class);
				mIntent.putExtra("aid", Utility.getAID());
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("cps_id", cps_id);
				mIntent.putExtra("sg_id", sg_id);
				mIntent.putExtra("fb_id",
						LCRMUtility.getUserAccount(mContext).card_num);
				mIntent.putExtra("mode", 1);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.shop2_more_login_msg),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_add_cart_reserve) {
			// A slot must be set first, either by the reserve-date reply or the picker; otherwise
			// a hint is shown.
			if (cstm_id==null) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.reserve_drink_select_time_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mInputCount.getText().toString().equals("0")
						|| mInputCount.getText().toString().trim().equals("")) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.goods_count_err),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mActStock)) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.goods_over_count),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (mSpecList.size() > 0
						&& mSelectSpecList.size() != mSpecList.size()) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.select_goods_spec),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With the login switch on, adding needs an account or defers through login. With
				// it off, the item is added with a null card number.
				if (Utility.getLoginSwitch()) {
						if (LCRMUtility.getUserAccount(mContext) != null) {
							String count = mInputCount.getText().toString();
							String content = null;
							if (mSelectSpecList.size() > 0) {
								JSONArray arr = new JSONArray();
								try {
									for (int i = 0; i < mSelectSpecList.size(); i++) {
										JSONObject obj = new JSONObject();
										obj.put("cpgs_id",
												mSelectSpecList.get(i).cpgs_id);
										obj.put("cpgs_name",
												mSelectSpecList.get(i).cpgs_name);
										obj.put("ccst_id",
												mSelectSpecList.get(i).ccst_id);
										obj.put("ccst_name",
												mSelectSpecList.get(i).ccst_name);
										arr.put(obj);
									}
									content = arr.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							proDialog = ProgressDialog.show(mContext, "",
									mContext.getResources().getString(
											R.string.shop2_loading), true, true);
							BranchAddCartEvent addCartEvent = new BranchAddCartEvent(
									mContext, aid, apid, moid, cid, cps_id,
									sg_id, count,
									LCRMUtility.getUserAccount(mContext).card_num,
									content,cstm_id);
							addCartEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(
									addCartEvent);
						} else {
							// resume adding to the cart once the login completes
							isBuyClick = true;
							Intent crm;
							if (Utility.getAPPLayoutData().app_sign_interface
									.equals("1"))
								crm = new Intent(mContext, IndexActivity.class);
							else
								crm = new Intent(mContext,
										ModeLoginActivity.class);
							crm.setAction("com.bellero.lcrm.backafterlogin");

							((Activity) mContext).startActivityForResult(crm,
									1001);
							((Activity) mContext).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
				} else {
					// Repeats the checks above; empty text already returned earlier, so only "0"
					// is tested here.
					if (mInputCount.getText().toString().equals("0")) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.goods_count_err),
								Toast.LENGTH_SHORT).show();
						return;
					} else if (Integer.parseInt(mInputCount.getText()
							.toString()) > Integer.parseInt(mActStock)) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.goods_over_count),
								Toast.LENGTH_SHORT).show();
						return;
					} else if (mSpecList.size() > 0
							&& mSelectSpecList.size() != mSpecList.size()) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.select_goods_spec),
								Toast.LENGTH_SHORT).show();
						return;
					}
					String count = mInputCount.getText().toString();
					String content = null;
					if (mSelectSpecList.size() > 0) {
						JSONArray arr = new JSONArray();
						try {
							for (int i = 0; i < mSelectSpecList.size(); i++) {
								JSONObject obj = new JSONObject();
								obj.put("cpgs_id",
										mSelectSpecList.get(i).cpgs_id);
								obj.put("cpgs_name",
										mSelectSpecList.get(i).cpgs_name);
								obj.put("ccst_id",
										mSelectSpecList.get(i).ccst_id);
								obj.put("ccst_name",
										mSelectSpecList.get(i).ccst_name);
								arr.put(obj);
							}
							content = arr.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					proDialog = ProgressDialog.show(mContext, "", mContext
							.getResources().getString(R.string.shop2_loading),
							true, true);
					// Anonymous add: the card number argument is null.
					BranchAddCartEvent addCartEvent = new BranchAddCartEvent(
							mContext, aid, apid, moid, cid, cps_id, sg_id,
							count, null, content,cstm_id);
					addCartEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(addCartEvent);
				}
			}
		}
	}

	/**
	 * Each branch matches the reply's event class name and parses msg.obj as an XML string encoded
	 * to UTF-8. Only SUCCESS replies are parsed, except that the cart and reserve-date branches
	 * first dismiss the progress dialog. Parse errors are printed and leave the views as they
	 * were.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Takes the text of the first message element as the cart message; with no message
			// element nothing changes.
			if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList messages = root
								.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if (messages.getLength() > 0) {
							Element item = (Element) messages.item(0);
							BelleRoLog.e("message: "
									+ item.getFirstChild().getNodeValue());
							mCart_Message = item.getFirstChild().getNodeValue();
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
			} else if (getClassName(msg).equals(
					GetBranchGoodsInfoEvent.class.getName())) {
				// The first get_module_content element fills the goods fields. Each cpgs element
				// becomes a spec group with an inflated row, and row i's click posts i to
				// mSpecHandler. With no cpgs elements the spec area is hidden.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList goodsNodes = root
								.getElementsByTagName("get_module_content");
						Element goodsEle = (Element) goodsNodes.item(0);
						BranchGoodsObject mNewGoodsObject = new BranchGoodsObject();
						mNewGoodsObject.setGoodsData(goodsEle.getChildNodes());
						NodeList specList = root
								.getElementsByTagName("cpgs");
						if (specList.getLength() > 0) {
							for (int i = 0; i < specList.getLength(); i++) {
								Element specItem = (Element) specList.item(i);
								BranchGoodsSpecObject specObject = new BranchGoodsSpecObject();
								specObject.setGoodsSpec(specItem);
								mSpecList.add(specObject);
							}
							mSpecLayout.setVisibility(View.VISIBLE);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							for (int i = 0; i < mSpecList.size(); i++) {
								// Copied into a final local so each row's listener posts its own
								// index rather than the loop's final value.
								final int pos = i;
								View spinner_layout = inflater
										.inflate(
												R.layout.view_reserve_good_spec_item,
												null);
								TextView title = (TextView) spinner_layout
										.findViewById(R.id.spec_title);
								TextView spec = (TextView) spinner_layout
										.findViewById(R.id.spec_name);
								RelativeLayout spin = (RelativeLayout) spinner_layout
										.findViewById(R.id.btn_select_amount);
								spec.setText(getString(R.string.select_goods_spec));
								// Appends a full-width colon after the group name.
								title.setText(mSpecList.get(i).cpgs_name + "\uff1a");
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								param.weight = 1;
								param.topMargin = 20;
								spinner_layout.setLayoutParams(param);
								mSpecListLayout.addView(spinner_layout);
								spin.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mSpecHandler.sendEmptyMessage(pos);
									}
								});
							}
						} else {
							mSpecLayout.setVisibility(View.GONE);
						}
						mGoodNameTW.setText(mNewGoodsObject.title);
						mPrice.setText(mNewGoodsObject.old_price);
						mSpecialPrice.setText(mNewGoodsObject.price);
						mGoodPic.setPic(mNewGoodsObject.icon);
						mItemRemark.setText(mNewGoodsObject.order_remarks);
						// Wraps the intro HTML in a minimal UTF-8 page and loads it with the API
						// URL as base, so relative links and images resolve against that server.
						mGoodInfo
								.loadDataWithBaseURL(
										Utility.getAPIURL(),
										"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
												+ mNewGoodsObject.intro
												+ "</body></html>",
										"text/html", "utf-8", null);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					BranchGoodsAddFavorEvent.class.getName())) {
				// Shows the server's message and marks the icon selected only when the reply
				// contains a message element.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList messages = root
								.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if (messages.getLength() > 0) {
							Element item = (Element) messages.item(0);
							String messageAdd = item.getFirstChild()
									.getNodeValue();
							Toast.makeText(mContext, messageAdd,
									Toast.LENGTH_SHORT).show();
							mAddFavor.setSelected(true);
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					BranchGoodsDelFavorEvent.class.getName())) {
				// Mirrors the add branch: shows the message and clears the selected state only
				// when a message element is present.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList messages = root
								.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if (messages.getLength() > 0) {
							Element item = (Element) messages.item(0);
							String messageAdd = item.getFirstChild()
									.getNodeValue();
							Toast.makeText(mContext, messageAdd,
									Toast.LENGTH_SHORT).show();
							mAddFavor.setSelected(false);
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					GetMyFavorGoodsEvent.class.getName())) {
				// Reads the first count element: 1 means the item is a favorite. Any other number,
				// for example "0", or no count element leaves the icon unselected.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						if (root.getElementsByTagName("count").item(0) != null) {
							NodeList countList = root
									.getElementsByTagName("count");
							Element item = (Element) countList.item(0);
							int mCount = Integer.valueOf(item.getFirstChild()
									.getNodeValue());
							if (mCount == 1) {
								mAddFavor.setSelected(true);
							} else {
								mAddFavor.setSelected(false);
							}
						} else {
							mAddFavor.setSelected(false);
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					BranchAddCartEvent.class.getName())) {
				// Dismissed before the success check so a failed request also clears the dialog.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList messageList = root
								.getElementsByTagName("message");
						// Clears the quantity after any successful reply, whether or not it
						// carries a message.
						mInputCount.setText("");
						if (messageList.getLength() > 0) {
							Element item = (Element) messageList.item(0);
							Toast.makeText(mContext,
									item.getFirstChild().getNodeValue(),
									Toast.LENGTH_SHORT).show();
							BelleRoLog.e("messages: "
									+ item.getFirstChild().getNodeValue());
						}

						// The count nested in add_content_shopcar3_order updates the cart badge in
						// mShoppingCert.
						NodeList shopcart = root
								.getElementsByTagName("add_content_shopcar3_order");
						if (shopcart.getLength() > 0) {
							Element item = (Element) shopcart.item(0);
							NodeList count = item.getElementsByTagName("count");
							if (count.getLength() > 0) {
								Element countItem = (Element) count.item(0);
								mShoppingCert.updateCertCount(countItem
										.getFirstChild().getNodeValue());
							}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetReserveDateEvent.class.getName())){
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						if (nodes.getLength() > 0) {
							ReserveDateDetailObject detail=new ReserveDateDetailObject();
							detail.setDateData(nodes.item(0).getChildNodes());
							cstm_id=detail.cstm_id;
							mActStock=detail.act_stock;
							mReserveTimeLayout.setVisibility(View.VISIBLE);
							mNoReserveAble.setVisibility(View.GONE);
							String detailDate = String
									.format(getResources().getString(
											R.string.reserve_drink_time_info),
											detail._cstm_time, detail.act_stock);
							mReserveInfo.setText(detailDate);
							mDeliverTime.setText(detail.memo);
						}else {
							NodeList errorNode = root.getElementsByTagName("message");
							if (errorNode.getLength() > 0) {
								mNoReserveAble.setText(errorNode.item(0).getFirstChild().getNodeValue());
							}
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
	 * msg.what is the spec group index from the row's listener. The shared adapter is pointed at
	 * that group's options, and the dialog content is rebuilt from a freshly inflated layout each
	 * time.
	 */
	Handler mSpecHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout sub_spec_layout = new LinearLayout(
					DrinkReserveActivity.this);
			inflater.inflate(R.layout.view_goods_subspec_dialog,
					sub_spec_layout, true);
			ListView list = (ListView) sub_spec_layout
					.findViewById(R.id.dialog_type_list);
			mGoodsSpecAdapter.setSubData(mSpecList.get(msg.what).subList);
			mGoodsSpecAdapter.setIndex(msg.what);
			list.setAdapter(mGoodsSpecAdapter);

			mSpecDialog.setContentView(sub_spec_layout,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			mSpecDialog.show();
		}
	};

	/**
	 * One chosen option per spec group; its four fields become the keys of each JSON object in the
	 * cart request.
	 */
	class SelectObj {
		public String cpgs_id;
		public String cpgs_name;
		public String ccst_id;
		public String ccst_name;
	}

	/**
	 * Caches the option label so reused rows skip findViewById.
	 */
	class ViewHolderGoodsType {
		TextView content;
	}

	/**
	 * A single instance serves every spec group. setSubData and setIndex must be called before the
	 * list binds, as mSpecHandler does, because getCount reads subList and the click handler reads
	 * index.
	 */
	class GoodsSpecAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<BranchGoodsSpecObject.SubSpec> subList;
		int index;

		public void setSubData(List<BranchGoodsSpecObject.SubSpec> sub) {
			subList = sub;
		}

		public void setIndex(int idx) {
			index = idx;
		}

		public GoodsSpecAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return subList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			final int pos = position;
			// Inflates a new row when there is none to reuse or the recycled view is a bare
			// TextView; otherwise reuses the holder stored in the tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_goods_type_item, null);
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) convertView.getTag();
			}
			holder.content.setText(subList.get(position).ccst_name);
			// Overwrites the choice already stored for this group, or appends one when none
			// matches. Example: groups A and B, pick A gives [A]; pick B, i=0 fails and is last,
			// so B is appended; pick A again, i=0 matches and is overwritten.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectSpecList.size() > 0) {
						for (int i = 0; i < mSelectSpecList.size(); i++) {
							// Compares by reference, which matches because each stored cpgs_id is
							// the same String object taken from mSpecList.
							if (mSelectSpecList.get(i).cpgs_id == mSpecList
									.get(index).cpgs_id) {
								mSelectSpecList.get(i).ccst_id = subList
										.get(pos).ccst_id;
								mSelectSpecList.get(i).ccst_name = subList
										.get(pos).ccst_name;
								break;
							} else if (i == mSelectSpecList.size() - 1) {
								SelectObj obj = new SelectObj();
								obj.cpgs_id = mSpecList.get(index).cpgs_id;
								obj.cpgs_name = mSpecList.get(index).cpgs_name;
								obj.ccst_id = subList.get(pos).ccst_id;
								obj.ccst_name = subList.get(pos).ccst_name;
								mSelectSpecList.add(obj);
							}
						}
					} else {
						SelectObj obj = new SelectObj();
						obj.cpgs_id = mSpecList.get(index).cpgs_id;
						obj.cpgs_name = mSpecList.get(index).cpgs_name;
						obj.ccst_id = subList.get(pos).ccst_id;
						obj.ccst_name = subList.get(pos).ccst_name;
						mSelectSpecList.add(obj);
					}
					// Row index equals group index because the rows were added to mSpecListLayout
					// in mSpecList order.
					TextView content = (TextView) mSpecListLayout.getChildAt(
							index).findViewById(R.id.spec_name);
					content.setText(subList.get(pos).ccst_name);
					mSpecDialog.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * Gives endless paging: with more than one view the count is Integer.MAX_VALUE and positions
	 * wrap by modulo. Example: 3 views, position 7 maps to view 1; zero or one view gives a count
	 * of 1.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Maps the position into list range: positions past the end wrap by modulo, negative
			// ones take their absolute value. Example: size 3, position 5 gives 2.
			int count = 0;
			if (position >= mListViews.size()) {
				int index = position % mListViews.size();
				count = index;
			} else if(position < 0){
				count = 0 - position;
			} else {
				count = position;
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws when the view already has a parent, as a wrapped position can return
			// a view still in the pager. The exception is ignored and the same view is returned.
			try {
				((ViewPager) container).addView(mListViews.get(position
						% mListViews.size()), 0);
			} catch (Exception e) {
			}
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as the
			// key.
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
