/*
 * Runs a shopping cart inside a sliding drawer. The cart has an item list with per-row quantity
 * and delete controls, a buyer-details form and a confirmation step; when Utility.isCashFlow() is
 * true it also has a credit-card payment page and a result page. Each user action queues an event
 * on ConnectionService with mHandler as its callback. mHandler parses the XML reply, updates
 * shared fields such as fb_id, SG_TOTAL, SG_ITEMS, SG_SHIP and the payment parameters, then shows
 * one checkout page and hides the others. setCID must run first, since it supplies the cart id and
 * sets the isReady_CID flag that most reloads check, and member state read through LCRMUtility
 * decides whether the drawer is locked and which account number the requests carry.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Patterns;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.CommodityActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a78.connection.event.AddCardOrderOverEvent;
import tw.dorlenor.com.a78.connection.event.AddOrderEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a78.connection.event.CreditCardTradeEvent;
import tw.dorlenor.com.a78.connection.event.DelCardOrderEvent;
import tw.dorlenor.com.a78.connection.event.DelOrderEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetCardOderEvent;
import tw.dorlenor.com.a78.connection.event.GetCardOrderUserInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetOrderEvent;
import tw.dorlenor.com.a78.connection.event.GetOrderUserInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetShopcarCashInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingCartCardFreightEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingCartFreightEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a78.connection.event.SendOrderEvent;
import tw.dorlenor.com.a78.object.OrderDataObject;
import tw.dorlenor.com.a78.object.OrderObject;
import tw.dorlenor.com.a78.object.TradeObject;
import tw.dorlenor.com.a78.object.WMIDObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

/**
 * Acts as its own drawer open, close and scroll listener, which turns the handle arrow. It is also
 * the touch listener for this layout, which swallows touches while the drawer is open, and the
 * click listener for every step button, with onClick telling the buttons apart by view id.
 */
public class ShoppingCertSlidingDrawer extends LinearLayout implements
        SlidingDrawer.OnDrawerOpenListener,
        SlidingDrawer.OnDrawerCloseListener,
        SlidingDrawer.OnDrawerScrollListener,
        View.OnTouchListener, View.OnClickListener {

    /**
     * Last activity handed to updateView; it stays null until updateView runs, and while it is
     * null setCID skips its member reload.
     */
    Activity mActivity;

    private CommodityActivity.IRefreshWeiboCallback mCallback;
    
    @Override
    public void onScrollEnded() {
    }

    @Override
    public void onScrollStarted() {
    }

    /**
     * Closing clears isOpen so onTouch stops consuming touches. clearAnimation first drops any
     * unfinished opening turn, so only the reverse turn from -180 back to 0 degrees is running.
     */
    @Override
    public void onDrawerClosed() {
        isOpen = false;

        mArrow.clearAnimation();
        mArrow.startAnimation(reverseAnimation);
    }

    /**
     * Opening sets isOpen, which makes onTouch consume touches on this layout, then replaces any
     * running arrow rotation with the 0 to -180 degree turn.
     */
    @Override
    public void onDrawerOpened() {
        isOpen = true;

        mArrow.clearAnimation();
        mArrow.startAnimation(animation);
    }

    /**
     * The drawer and its handle. syncLCRM, updateView and updateCert lock or unlock the drawer,
     * and their locked branches give the handle a click listener that prompts for login;
     * mCert_Count shows the item count as "(n)" and is blanked while locked.
     */
    CustomSlidingDrawer mSlidingDrawer;
    RelativeLayout mSlidingHandle;
    TextView mCert_Count;

    /**
     * Checkout pages, switched by making one of them, or mOrderMsgTextView, visible and hiding the
     * rest. Layout1 is shown with a loaded cart total, layout2 when the buyer form is opened, and
     * layout3 after the order is sent or the cash info arrives; mOrderlayout4 is shown after a
     * card trade or a cancelled payment.
     */
    RelativeLayout mOrderlayout1;
    RelativeLayout mOrderlayout2;
    RelativeLayout mOrderlayout3;

    Button mOrderClick1;

    ListView mOrderList;

    EditText mCert_Name;
    EditText mCert_Phone;
    EditText mCert_Email;
    EditText mCert_Address;
    EditText mCert_Memo;

    Button mPre;
    Button mSend;
    Button mClear;

    ImageView mArrow;
    TextView mCert_message;

    /**
     * Built once in the constructor so the isShowing() checks in mHandler have a dialog to ask
     * about before any request has run. The quantity spinner and the card-send button swap in a
     * spinning dialog from ProgressDialog.show, which the reply handlers dismiss.
     */
    private ProgressDialog payDialog;

    /**
     * Card-payment views. They are looked up only when Utility.isCashFlow() is true and stay null
     * in the plain layout, so the code reading them sits in card-event branches or card-only
     * buttons; mall_step3_ok is the exception and null-checks mOrderlayout4.
     */
    Button mPre_CreditCard;
    Button mCreditCard_Send;

    EditText mCredit_Card_Name;
    EditText mCredit_Card_Number;
    EditText mCredit_Card_CVS;

    TextView mCredit_Total_Price;

    RelativeLayout mOrderlayout4;

    private Spinner mMonth;
    private Spinner mYear;
    ImageView mCvsImg;

    TextView mCredit_Card_Trade_Status;
    TextView mCredit_Card_Success_Order;
    TextView mCredit_Card_Success_Price;

    RelativeLayout mTradeInfoLayout;
    TextView mCredit_Err_Msg;
    TextView mCredit_Cert_Msg;
    /**
     * Expiry months as two-digit text; the month spinner writes month[position] into CARD_MONTH.
     */
    private static final String[] month = { "01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12" };
    /**
     * Static, so every constructed drawer rewrites the same ten entries; the constructor fills
     * them before the year adapter wraps the array.
     */
    private static final String[] year = new String[10];

    private ArrayAdapter<String> yearAdapter;
    private ArrayAdapter<String> monthAdapter;

    Button mOK;

    LinearLayout bottomView;
    TextView mShipping_Hint;
    TextView mShipping;
    TextView mOrder_Total;
    TextView mTotal;

    OrderAdapter adapter;

    TextView mOrderMsgTextView;

    Context mContext;
    /**
     * Session listener that onAttachedToWindow registers and onDetachedFromWindow removes, both
     * under the same isTaiwan and login-switch test.
     */
    Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Text set through setCertMessage and shown under a successful card trade.
     */
    private String mCart_Message = "";
    private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo"; // 抓取个人信息
    private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession"; // 登出
    private String clientId = ""; // 登入後由baidu生成的 ClientId
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;

    // 物品清單
    ArrayList<OrderObject> mContentList = new ArrayList<OrderObject>();
	// 台灣
	WMIDObject mWmidObject = new WMIDObject();

    /**
     * Cart identifiers set by setCID. CID is sent with the cart, freight, buyer-info and order
     * requests, while MOID and APID go with quantity changes, the cash-info request and the
     * cart-message request. fb_id is empty until a member card number has been stored.
     */
    String CID = "";
    String MOID = "";
    String APID = "";
    String fb_id = "";
    /**
     * SG_ITEMS (the items' total, for the free-shipping test) starts as "0" so the freight
     * comparison can parse it before any cart response. SG_SHIP has no such default and must be
     * set by a cart response before the total is computed.
     */
    String SG_TOTAL = "0";
    String SG_ITEMS = "0";
    String SG_SHIP = "";

    /**
     * Set by setCID and never cleared in this class. syncLCRM, updateView, updateCert and the add
     * and delete handlers send no cart request while it is false, so those paths never send an
     * empty CID.
     */
    boolean isReady_CID = false;

    // 信用卡相關
    // 訂單編號(必要)_OID
    String OID = "";
    // 網站代號(必要)_WEBNO
    String WEBNO = "";
    // 訂單號碼(必要)_ORDERNO
    String ORDERNO = "";
    // 訂單說明(必要)_ORDERINFO
    String ORDERINFO = "";
    // 平台參數(必要)_ECPLATFORM
    String ECPLATFORM = "";
    // 驗證碼(必要)_PASSCODE
    String PASSCODE = "";
    // 卡片到期年_CARD_YEAR
    String CARD_YEAR = "";
    // 卡片到期月_CARD_MONTH
    String CARD_MONTH = "";
    // 付款密碼_TRADE_PASSCODE
    String TRADE_PASSCODE = "";

    /**
     * Inflates the card or plain layout, binds the views that layout has, wires every listener to
     * this object, attaches the totals footer to the list and prepares the arrow rotations.
     * findViewById only works after the inflate, and the card lookups sit inside the same
     * isCashFlow test that picked the layout.
     */
    public ShoppingCertSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
         
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 信用卡年列表
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Fills ten expiry years starting from the current one. Taking the year modulo 1000 and
        // padding with %02d keeps the last digits, so a year ending in 007 becomes "07" and the
        // next entries "08", "09" and so on.
        for (int i = 0; i < year.length; i++) {
            year[i] = String.format("%02d", (cal.get(Calendar.YEAR) + i) % 1000);
        }

        // 電商功能
        if (Utility.isCashFlow()) {
            // The card layout adds the payment and result pages; the isCashFlow test is repeated
            // below to pick the matching lookups and footer.
            inflater.inflate(R.layout.view_shopping_cert_with_credit_card, this,
                    true);
        } else {
            inflater.inflate(R.layout.view_shopping_cert, this, true);
        }

        // The drawer must be the CustomSlidingDrawer from the layout, since its open, close and
        // scroll callbacks drive isOpen and the arrow.
        mSlidingDrawer = (CustomSlidingDrawer) this
                .findViewById(R.id.SlidingDrawer);
        mSlidingDrawer.setOnDrawerOpenListener(this);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerScrollListener(this);

        mSlidingHandle = (RelativeLayout) this.findViewById(R.id.handle);
        mCert_Count = (TextView) this.findViewById(R.id.cert_count);

        mOrderlayout1 = (RelativeLayout) this.findViewById(R.id.order_layout1);
        mOrderlayout2 = (RelativeLayout) this.findViewById(R.id.order_layout2);
        mOrderlayout3 = (RelativeLayout) this.findViewById(R.id.order_layout3);

        mOrderClick1 = (Button) this.findViewById(R.id.order_step_one_click);

        mOrderList = (ListView) this.findViewById(R.id.orderlistView);

        mCert_Name = (EditText) this.findViewById(R.id.mall_cert_editText1);
        mCert_Phone = (EditText) this.findViewById(R.id.mall_cert_editText2);
        mCert_Email = (EditText) this.findViewById(R.id.mall_cert_editText3);
        mCert_Address = (EditText) this.findViewById(R.id.mall_cert_editText4);
        mCert_Memo = (EditText) this.findViewById(R.id.mall_cert_editText5);

        mPre = (Button) this.findViewById(R.id.mall_step2_pre);
        mSend = (Button) this.findViewById(R.id.mall_step2_ok);
        mClear = (Button) this.findViewById(R.id.mall_clear_data_button);
        mArrow = (ImageView) this.findViewById(R.id.cert_arrow);
        mCert_message = (TextView) this.findViewById(R.id.mall_order_info);
        
        payDialog = new ProgressDialog(mContext);

        if (Utility.isCashFlow()) {
            mPre_CreditCard = (Button) this.findViewById(R.id.mall_step3_pre);
            mCreditCard_Send = (Button) this
                    .findViewById(R.id.mall_step3_credit_card_send);
            mCredit_Card_Name = (EditText) this
                    .findViewById(R.id.view_shopping_cert_credit_card_name);
            mCredit_Card_Number = (EditText) this
                    .findViewById(R.id.view_shopping_cert_credit_card_number);
            mCredit_Card_CVS = (EditText) this
                    .findViewById(R.id.view_shopping_cert_credit_card_cvs);
            mCredit_Total_Price = (TextView) this
                    .findViewById(R.id.view_shopping_cert_credit_card_sg_total);
            mOrderlayout4 = (RelativeLayout) this
                    .findViewById(R.id.order_layout4);

            mMonth = (Spinner) this.findViewById(R.id.spinner1);
            mYear = (Spinner) this.findViewById(R.id.spinner2);
            mCvsImg = (ImageView) this
                    .findViewById(R.id.view_shopping_cert_credit_card_cvs_img);

            mCredit_Card_Trade_Status = (TextView) this
                    .findViewById(R.id.credit_status);
            mCredit_Card_Success_Order = (TextView) this
                    .findViewById(R.id.credit_order_no);
            mCredit_Card_Success_Price = (TextView) this
                    .findViewById(R.id.credit_order_price);

            mTradeInfoLayout = (RelativeLayout) this
                    .findViewById(R.id.trade_info_layout);
            mCredit_Err_Msg = (TextView) this.findViewById(R.id.credit_err_msg);
            mCredit_Cert_Msg = (TextView) this
                    .findViewById(R.id.cert_info_msg);

            // The year spinner shows the shared year array. Its selection listener is the only
            // place CARD_YEAR is set, so the card string uses whatever year the spinner last
            // reported.
            yearAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, year);
            yearAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mYear.setAdapter(yearAdapter);
            mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position indexes the same array the adapter was built from, so it lands
                    // inside the ten entries.
                    CARD_YEAR = year[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // 初始化信用卡月份
            monthAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, month);
            monthAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The month spinner works the same way and feeds CARD_MONTH, which is set nowhere
            // else.
            mMonth.setAdapter(monthAdapter);
            mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    CARD_MONTH = month[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // 控制信用卡運算鍵
            mPre_CreditCard.setOnClickListener(this);
            // Back, send and the CVS image exist only on the card page, so they are wired here
            // rather than with the shared buttons below.
            mCreditCard_Send.setOnClickListener(this);
            mCvsImg.setOnClickListener(this);
        }

        // mall_step3_ok is looked up outside the isCashFlow test, so both layouts are expected to
        // have it, as they are for the clear, back and send buttons wired below.
        mOK = (Button) this.findViewById(R.id.mall_step3_ok);
        mOK.setOnClickListener(this);
        mClear.setOnClickListener(this);

        // 控制訂單運算鍵
        mPre.setOnClickListener(this);
        mSend.setOnClickListener(this);

        // Dropping the divider leaves row spacing to the row layout.
        mOrderList.setDivider(null);

        mOrderClick1.setOnClickListener(this);
        // With this listener, touches on this layout are consumed while isOpen is true and passed
        // on while the drawer is closed.
        this.setOnTouchListener(this);

        if (Utility.isCashFlow()) {
            // Inflated with no parent, so the footer gets no layout params and measureView then
            // measures it as FILL_PARENT by WRAP_CONTENT. Both footer variants use the same ids
            // for the hint, shipping and order fields.
            bottomView = (LinearLayout) inflater.inflate(
                    R.layout.view_cert_bottom_credit_card, null);
            mShipping_Hint = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_shipping_hinet);
            mShipping = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_shipping);
            mOrder_Total = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_order);
        } else {
            bottomView = (LinearLayout) inflater.inflate(
                    R.layout.view_cert_bottom, null);
            mShipping_Hint = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_shipping_hinet);
            mShipping = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_shipping);
            mOrder_Total = (TextView) bottomView
                    .findViewById(R.id.view_cert_bottom_order);
        }

        // mTotal shows the order total including shipping, as computed in the cart reply handlers.
        mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);

        // The footer is measured up front and its padding zeroed before it joins the list.
        measureView(bottomView);

        bottomView.setPadding(0, 0, 0, 0);
        bottomView.invalidate();
        // Passing false makes the footer unselectable. It is added before setAdapter, which older
        // ListView versions require for footers.
        mOrderList.addFooterView(bottomView, null, false);

        // The adapter reads mContentList directly, so the handlers refill that list and then call
        // notifyDataSetChanged.
        adapter = new OrderAdapter(context);
        mOrderList.setAdapter(adapter);

        mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

        // The opening turn rotates the arrow from 0 to -180 degrees about its centre in 250 ms.
        // setFillAfter keeps the final angle, so the arrow stays flipped while the drawer is open
        // and the 200 ms reverse turn starts from -180.
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

    }

	/**
	 * Applies the member state read through LCRMUtility. Without a signed-in account that has a
	 * card number, the drawer is locked, the count is blanked and a handle tap starts login. With
	 * one, fb_id takes the card number and, once CID is known, the cart and freight rules are
	 * requested with the card or plain events, as Utility.isCashFlow() decides.
	 */
	public void syncLCRM(Context context, boolean isLogin) {
		// 检测是否登入
		if (!(isLogin && !LCRMUtility.getUserAccount(context).card_num.equals(""))) {
			// The drawer is unlocked only when isLogin is true and the card number is not empty,
			// so a signed-in account with an empty card number still locks it. With isLogin false
			// the && stops early and the account is not read at all.
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			mSlidingHandle
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(mContext,
									mContext.getResources().getString(R.string.shop2_more_login_msg),
									Toast.LENGTH_SHORT).show();
							// 跳轉登入頁面，登入後返回
							Intent crm;
							// app_sign_interface "1" opens IndexActivity; any other value opens
							// ModeLoginActivity.
							if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
								crm = new Intent(mContext,
										com.bellero.lcrmlibrary.IndexActivity.class);
							} else {
								crm = new Intent(mContext,
										com.bellero.lcrmlibrary.ModeLoginActivity.class);
							}
							// The action tags the login screen to come back afterwards. The host
							// activity gets the result under request code 1001, and the push-up
							// transition animates the switch.
							crm.setAction("com.bellero.lcrm.backafterlogin");
							((Activity) mContext).startActivityForResult(crm,
									1001);
							((Activity) mContext).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					});
		} else {
			mSlidingDrawer.setLocked(false);
			// the member's card number, which the order steps send as fb_id
			fb_id = LCRMUtility.getUserAccount(context).card_num;
			// Until setCID has supplied a cart id, the requests are skipped here.
			if (isReady_CID) {
				if (Utility.isCashFlow()) {
					// The cart contents and the freight rules are separate requests. Both replies
					// come back through mHandler, which fills the list and the footer's shipping
					// lines.
					GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
							mContext, Utility.getAID(), Utility.getWMID(), LCRMUtility
									.getUserAccount(context).card_num, CID);
					mGetOrderEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetOrderEvent);

					GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
							mContext, Utility.getAID(), CID);
					mIsFreeEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mIsFreeEvent);

				} else {
					GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext, Utility.getAID(),
							Utility.getWMID(), LCRMUtility.getUserAccount(context).card_num, CID);
					mGetOrderEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetOrderEvent);

					GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
							mContext, Utility.getAID(), CID);
					mIsFreeEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mIsFreeEvent);
				}
			}
		}
	}

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		mCallback = callback;
	}

    /**
     * The session callback is added only when a session is active and both Utility.isTaiwan() and
     * Utility.getLoginSwitch() hold. onDetachedFromWindow removes it under the same test, so the
     * session stops calling a detached view.
     */
    @Override
    protected void onAttachedToWindow() {
        if (Session.getActiveSession() != null) {
        	if(Utility.isTaiwan() && Utility.getLoginSwitch()){
        		Session.getActiveSession().addCallback(statusCallback);
        	}
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (Session.getActiveSession() != null) {
        	if(Utility.isTaiwan() && Utility.getLoginSwitch()){
        		Session.getActiveSession().removeCallback(statusCallback);
        	}
        }
        super.onDetachedFromWindow();
    }

    /**
     * Arrow turns built in the constructor; each drawer callback clears the current animation and
     * then starts one of these.
     */
    private RotateAnimation animation, reverseAnimation;

    /**
     * Mirrors the drawer state for onTouch; only the open and close callbacks set it.
     */
    boolean isOpen = false;

    /**
     * 測量虛擬
     * 
     * @param child
     */
    private void measureView(View child) {
        // A view inflated without a parent has no layout params, so full width and wrapped height
        // are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0. A fixed width in the params is
        // therefore measured exactly, while FILL_PARENT or WRAP_CONTENT leave the width unbounded.
        int childWidthSpec = ViewGroup
                .getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive height is measured exactly; WRAP_CONTENT, FILL_PARENT and 0 fall to
        // UNSPECIFIED. For example, a height of 48 gives EXACTLY 48, while WRAP_CONTENT lets the
        // footer take its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        // The footer's measured size is set here, before the list lays it out.
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 登出清單上的資料
     */
	public void clearWmid() {
		mWmidObject.clear();
	}

    /**
     * 取得cid
     * 
     * @param cid
     */
    public void setCID(String moid, String apid, String cid ) {
        // Stores the ids for later requests and marks the cart ready. With the login switch on,
        // loading goes through updateView, which needs mActivity and isTaiwan; if no activity is
        // stored yet nothing loads here, but the flag lets the next updateView or syncLCRM call
        // load the cart. With the switch off, the guest cart and freight rules load at once with a
        // null member number.
        CID = cid;
        APID = apid;
        MOID = moid;
        isReady_CID = true;
        
		if (Utility.getLoginSwitch()) {
			if (mActivity != null && Utility.isTaiwan()) {
				updateView(mActivity);
			}
		} else {
			if (Utility.isCashFlow()) {
				GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
						mContext, Utility.getAID(), Utility.getWMID(), null, CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);

				GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
						mContext, Utility.getAID(), CID);
				mIsFreeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mIsFreeEvent);

			} else {
				GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext, Utility.getAID(), Utility.getWMID(),
						null, CID);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);

				GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
						mContext, Utility.getAID(), CID);
				mIsFreeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mIsFreeEvent);
			}
		}
	}

    /**
     * Stores the text for the result page; it appears only after a successful card trade.
     */
    public void setCertMessage(String message) {
        mCart_Message = message;
    }

    /**
     * Every session state change, whatever the state or exception, reruns updateView with the last
     * stored activity.
     */
    class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

            updateView(mActivity);
         }
    }
    
    /**
     * Builds one row per entry of mContentList. getItem and getItemId return fixed placeholders
     * because rows are built straight from the list by position.
     */
    class OrderAdapter extends BaseAdapter {
        /**
         * Shadows the outer mContext but receives the same context, passed in from the drawer's
         * constructor.
         */
        Context mContext;
        LayoutInflater mInflater;

        public OrderAdapter(Context context) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mContentList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only rows inflated here carry a ViewHolder tag. A TextView handed back for reuse is
            // replaced by a fresh row instead of having its tag cast.
            if (convertView == null || (convertView instanceof TextView)) {
                convertView = mInflater.inflate(R.layout.view_order_list_item,
                        null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.order_item_title);
                holder.price = (TextView) convertView
                        .findViewById(R.id.order_item_price);
                holder.count = (Spinner) convertView
                        .findViewById(R.id.order_item_count);
                holder.del = (Button) convertView
                        .findViewById(R.id.order_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the listeners below capture this row's item. The listeners are set again on
            // every call, so a recycled row acts on the item it now shows, not the one it was
            // built for.
            final OrderObject mOrderObject = mContentList.get(position);
            holder.title.setText(mOrderObject.title);
            holder.price.setText(mOrderObject.price);
            // Deleting asks for confirmation, then sends the row's oc_id through the card or plain
            // delete event; the delete reply makes mHandler reload the cart.
            holder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mOrderObject.title)
                            .setMessage(
                                    mContext.getResources().getString(
                                            R.string.dialog_del_msg))
                            .setNegativeButton(
                                    mContext.getResources().getString(
                                            R.string.dialog_cancel), null)
                            .setPositiveButton(
                                    mContext.getResources().getString(
                                            R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // 刪除訂單
                                            if (Utility.isCashFlow()) {
                                                DelCardOrderEvent mDelOrderEvent = new DelCardOrderEvent(
                                                        mContext,
                                                        Utility.getAID(),
                                                        mOrderObject.oc_id);
                                                mDelOrderEvent
                                                        .setHandler(mHandler);
                                                ConnectionService.getInstance()
                                                        .addAction(
                                                                mDelOrderEvent);
                                            } else {
												DelOrderEvent mDelOrderEvent = new DelOrderEvent(mContext, Utility.getAID(),
														mOrderObject.oc_id);
                                                mDelOrderEvent
                                                        .setHandler(mHandler);
                                                ConnectionService.getInstance()
                                                        .addAction(
                                                                mDelOrderEvent);
                                            }
                                        }
                                    }).show();
                }
            });

            // sg_count sets how many quantity choices the spinner offers, as the text "1" up to
            // that count; for example "5" gives "1" to "5". Quantity n sits at position n - 1, so
            // user_count "3" selects position 2. Both fields must hold integer text or parseInt
            // throws.
            int count = Integer.parseInt(mOrderObject.sg_count);
            String[] COUNTRIES = new String[count];
            for (int i = 0; i < count; i++) {
                COUNTRIES[i] = String.valueOf(i + 1);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, COUNTRIES);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            holder.count.setAdapter(adapter);
            holder.count.setSelection(Integer
                    .parseInt(mOrderObject.user_count) - 1);
            // The spinner reports programmatic selections too, so the first check below ignores a
            // report that matches the stored quantity. Any other change shows the progress dialog
            // and sends the new quantity, position + 1.
            holder.count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    BelleRoLog.e("item selceted:" + position);

                    // For example, user_count "3" and position 2 both give "3", so nothing is
                    // sent.
                    if (mOrderObject.user_count.equals(String
                            .valueOf(position + 1))) {
                        return;
                    }
                    // No request can be sent in this case, so the row keeps its stored quantity.
                    if (Utility.getLoginSwitch() && !(Utility.isTaiwan()
                            && LCRMUtility.getUserAccount(mContext) != null)) {
                        // Resetting the spinner fires this listener again with the stored
                        // position, which the first check then ignores.
                        parent.setSelection(Integer.parseInt(mOrderObject.user_count) - 1);
                        return;
                    }
                    // Replaces the idle dialog with a cancelable spinner. The add-card reply
                    // dismisses it, and for a plain add the cart reply that follows does.
                    payDialog = ProgressDialog.show(mContext, "", mContext
					.getResources().getString(R.string.waiting_zh), true, true);

					// The guard above has already returned unless an isTaiwan member account
					// exists, so the inner test passes whenever this branch is reached.
					if (Utility.getLoginSwitch()) {
						if (Utility.isTaiwan() && LCRMUtility.getUserAccount(mContext) != null) {
							if (Utility.isCashFlow()) {
								// The member's card number is sent with the quantity change; the
								// guest branch below sends null in its place.
								AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
										mContext, Utility.getAID(), Utility.getWMID(), LCRMUtility
												.getUserAccount(mContext).card_num, APID, MOID,
										mOrderObject.cid, mOrderObject.cst_id, mOrderObject.sg_id,
										String.valueOf(position + 1));
								mAddCardOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mAddCardOrderEvent);
							} else {
								AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, Utility.getAID(),
										Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, APID,
										MOID, mOrderObject.cid, mOrderObject.cst_id, mOrderObject.sg_id,
										String.valueOf(position + 1));
								mAddOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mAddOrderEvent);

							}
						}
					} else {
						if (Utility.isCashFlow()) {
							AddCardOrderEvent mAddCardOrderEvent = new AddCardOrderEvent(
									mContext, Utility.getAID(), Utility.getWMID(), null, APID, MOID, mOrderObject.cid,
									mOrderObject.cst_id, mOrderObject.sg_id, String.valueOf(position + 1));
							mAddCardOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mAddCardOrderEvent);
						} else {
							AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext, Utility.getAID(),
									Utility.getWMID(), null, APID, MOID, mOrderObject.cid, mOrderObject.cst_id,
									mOrderObject.sg_id, String.valueOf(position + 1));
							mAddOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mAddOrderEvent);
						}
					}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            return convertView;
        }

    }

    /**
     * Row views cached on each inflated row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView title;
        TextView price;
        Spinner count;
        Button del;
    }

	/**
	 * Stores the activity, then acts only when an account is found through mContext. If the
	 * activity also yields an account, the drawer unlocks, fb_id takes its card number, the cart
	 * and freight load once CID is known, and the handle's login prompt is replaced by a no-op. If
	 * not, the drawer locks and a handle tap starts login; with no account through mContext,
	 * nothing changes.
	 */
	public void updateView(Activity fb_activity) {
		mActivity = fb_activity;
		if (LCRMUtility.getUserAccount(mContext) != null) {
			if (LCRMUtility.getUserAccount(fb_activity) != null) {
				mSlidingDrawer.setLocked(false);
				fb_id = LCRMUtility.getUserAccount(fb_activity).card_num;
				if (isReady_CID) {
					if (Utility.isCashFlow()) {
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), fb_id,
								CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mGetOrderEvent);

						GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
								mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mIsFreeEvent);

					} else {
						GetOrderEvent mGetOrderEvent = new GetOrderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), fb_id,
								CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mGetOrderEvent);

						GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
								mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mIsFreeEvent);
					}
				}
				// An empty listener replaces any login prompt a locked state installed, so taps on
				// the handle no longer open the login screen.
				mSlidingHandle
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
			} else {
				// Reached only when an account is found through mContext but not through the
				// activity.
				mSlidingDrawer.setLocked(true);
				mCert_Count.setText("");
				mSlidingHandle
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(mActivity,
										mActivity.getResources().getString(R.string.login_fb),
										Toast.LENGTH_SHORT).show();
								Intent crm;
								if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
									crm = new Intent(mContext,
											com.bellero.lcrmlibrary.IndexActivity.class);
								} else {
									crm = new Intent(mContext,
											com.bellero.lcrmlibrary.ModeLoginActivity.class);
								}
								// 跳轉登入頁面，登入後返回
								crm.setAction("com.bellero.lcrm.backafterlogin");
								((Activity) mContext).startActivityForResult(
										crm, 1001);
								((Activity) mContext).overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
							}
						});
			}
		}
	}

    /**
     * Unlocks the drawer without a login check and reloads the guest cart with a null member
     * number. The freight rules are not requested here, so the footer hint keeps its last text.
     */
    public void updateCert() {
        mSlidingDrawer.setLocked(false);
        // 更新資料
        if (isReady_CID) {
            if (Utility.isCashFlow()) {
                GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(mContext,
                        Utility.getAID(), Utility.getWMID(), null, CID);
                mGetOrderEvent.setHandler(mHandler);
                ConnectionService.getInstance().addAction(mGetOrderEvent);

            } else {
				GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext, Utility.getAID(),
						Utility.getWMID(), null, CID);
                mGetOrderEvent.setHandler(mHandler);
                ConnectionService.getInstance().addAction(mGetOrderEvent);
            }
        }
    }

    /**
     * Returning true consumes the touch, so while the drawer is open touches stop at this layout
     * instead of being passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return isOpen;
    }

    /**
     * Receives every reply queued with this handler and branches on the event class name reported
     * for the message. Nine of its fifteen branches parse msg.obj as UTF-8 XML, update the shared
     * fields and switch the visible page. Parse and I/O failures are only printed, so whatever a
     * branch changed before the failure stays changed.
     */
    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {

            // A plain quantity change leads to a cart reload. With the login switch on, the reload
            // happens only under isTaiwan, uses the member number and skips freight; with it off,
            // the guest cart and freight rules reload. This branch leaves the progress dialog to
            // the cart reply, which dismisses it.
            if (getClassName(msg).equals(AddOrderEvent.class.getName())) {
				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						Session session = Session.getActiveSession();
						fb_id = LCRMUtility.getUserAccount(mContext).card_num;
						if (isReady_CID) {
							if (Utility.isCashFlow()) {
								GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
										mContext, Utility.getAID(), Utility.getWMID(), fb_id,
										CID);
								mGetOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mGetOrderEvent);
							} else {
								GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext,
										Utility.getAID(), Utility.getWMID(), fb_id,
										CID);
								mGetOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mGetOrderEvent);
							}
						}
					}
				} else {
					// AddOrderEvent is sent only when Utility.isCashFlow() is false, so the plain
					// events are the matching ones here.
					if (isReady_CID) {
						GetOrderEvent mGetOrderEvent = new GetOrderEvent(mContext,
								Utility.getAID(), Utility.getWMID(), null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);

						GetShoppingCartFreightEvent mIsFreeEvent = new GetShoppingCartFreightEvent(
								mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mIsFreeEvent);
					}
				}
            } else if (getClassName(msg).equals(AddCardOrderEvent.class.getName())) {
                // The card quantity reply dismisses the progress dialog itself, then reloads like
                // the plain branch: the member cart alone with the switch on, or the guest cart
                // plus freight rules with it off. The member path here has no isTaiwan test.
                if (payDialog.isShowing()){
					payDialog.dismiss();
                }
				if (Utility.getLoginSwitch()) {
					fb_id = LCRMUtility.getUserAccount(mContext).card_num;
					if (isReady_CID) {
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), fb_id,
								CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);

					}
				} else {
					if (isReady_CID) {
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);

						GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
								mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance()
								.addAction(mIsFreeEvent);
					}
				}
            } else if (getClassName(msg).equals(DelOrderEvent.class.getName())) {
			// After a plain delete the cart reloads. With the login switch on, this happens only
			// if an account exists and uses its card number; otherwise it reloads as a guest.
			// Neither path re-requests the freight rules.
			if (Utility.getLoginSwitch()) {
				if (LCRMUtility.getUserAccount(mContext) != null) {
					fb_id = LCRMUtility.getUserAccount(mContext).card_num;
					BelleRoLog.e("isReady_CID: " + isReady_CID);
					if (isReady_CID) {
						if (Utility.isCashFlow()) {
							GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
									mContext, Utility.getAID(), Utility.getWMID(), fb_id,
									CID);
							mGetOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									mGetOrderEvent);
						} else {
							GetOrderEvent mGetOrderEvent = new GetOrderEvent(
									mContext, Utility.getAID(), Utility.getWMID(), fb_id,
									CID);
							mGetOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									mGetOrderEvent);
						}
					}
				}
			} else {
				if (isReady_CID) {
					if (Utility.isCashFlow()) {
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mGetOrderEvent);
					} else {
						GetOrderEvent mGetOrderEvent = new GetOrderEvent(
								mContext, Utility.getAID(), Utility.getWMID(), null, CID);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mGetOrderEvent);
					}
				}
			}
            } else if (getClassName(msg).equals(DelCardOrderEvent.class.getName())) {
				// Same reload as after a plain delete; isCashFlow still picks which cart event
				// goes out.
				if (Utility.getLoginSwitch()) {
					if (LCRMUtility.getUserAccount(mContext) != null) {
						fb_id = LCRMUtility.getUserAccount(mContext).card_num;
						BelleRoLog.e("isReady_CID: " + isReady_CID);
						if (isReady_CID) {
							if (Utility.isCashFlow()) {
								GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
										mContext, Utility.getAID(), Utility.getWMID(), fb_id,
										CID);
								mGetOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mGetOrderEvent);
							} else {
								GetOrderEvent mGetOrderEvent = new GetOrderEvent(
										mContext, Utility.getAID(), Utility.getWMID(), fb_id,
										CID);
								mGetOrderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mGetOrderEvent);
							}
						}
					}
				} else {
					if (isReady_CID) {
						if (Utility.isCashFlow()) {
							GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(
									mContext, Utility.getAID(), Utility.getWMID(), null, CID);
							mGetOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									mGetOrderEvent);
						} else {
							GetOrderEvent mGetOrderEvent = new GetOrderEvent(
									mContext, Utility.getAID(), Utility.getWMID(), null, CID);
							mGetOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(
									mGetOrderEvent);
						}
					}
				}
            } else if (getClassName(msg).equals(
                    GetShoppingCartFreightEvent.class.getName())) {
                // Freight-rules reply. It fills the footer hint from the fixed freight and, when
                // free shipping is on, from the threshold as well. It then sets the shipping
                // figure to zero above the threshold and to the fixed freight otherwise.
                if (payDialog.isShowing()){
					payDialog.dismiss();
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
                                    ((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // is_free starts false, so a reply without the element means no free shipping;
                    // any text other than "0" turns it on.
                    boolean is_free = false;
                    // 免運費
                    NodeList nodes = root.getElementsByTagName("is_free");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        String content = contentElement.getFirstChild()
                                .getNodeValue();
                        if (contentElement.getFirstChild().getNodeValue()
                                .equals("0")) {
                            is_free = false;
                        } else {
                            is_free = true;
                        }
                    }

                    // 固定運費
                    nodes = root.getElementsByTagName("fixed_freight");

                    String freight_text = "";
                    // default_freight stays 0 when the reply has no fixed_freight, and
                    // freight_text then stays empty. Under isTaiwan the trailing decimals are
                    // trimmed: 60 parses to 60.0, String.valueOf gives "60.0", and the replace
                    // leaves "60", while 60.5 stays "60.5".
                    float default_freight = 0;
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        default_freight = Float.parseFloat(contentElement
                                .getFirstChild().getNodeValue());
                        
                        String freight = "";
                        if(Utility.isTaiwan()){
                            freight = String.valueOf(default_freight).replace(".00", "").replace(".0", "");
                        }else{
                            freight = String.valueOf(default_freight);
                        }
                        
                        freight_text = String.format(
                                getResources().getString(R.string.trade_shipping),
                                freight);
                    }

                    // 購物條件
                    String hint_text = "";
                    nodes = root.getElementsByTagName("total_amount");
                    // The threshold is read only when free shipping is on; otherwise condition
                    // stays 0 and the hint has no threshold part. The label uses "#" under
                    // isTaiwan, so 1000.0 shows as "1000", and "#.##" elsewhere, so 999.5 shows as
                    // "999.5".
                    float condition = 0;
                    if (nodes.getLength() > 0 && is_free) {
                        Element contentElement = (Element) nodes.item(0);
                        condition = Float.parseFloat(contentElement
                        		.getFirstChild().getNodeValue());

                        String have_freight = "";
                        if(Utility.isTaiwan()){
                            DecimalFormat formatter = new DecimalFormat("#");
                            have_freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }else{
                            DecimalFormat formatter = new DecimalFormat("#.##");
                            have_freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }

                        hint_text = String.format(
                                getResources()
                                        .getString(R.string.trade_shipping_free),
                                have_freight);
                    }
               
                    // The hint joins the fixed-freight text and the threshold text, and either may
                    // be empty.
                    hint_text = freight_text + hint_text;
                    mShipping_Hint.setText(hint_text);

                    // 產品價格已經超過購物條件，所以免運費
                    if (Float.parseFloat(SG_ITEMS) > condition && is_free) {
                        // SG_ITEMS holds whatever the last cart reply stored, or "0" before any.
                        // The test is strict, so items of 1200 against a threshold of 1000 show 0,
                        // while items of exactly 1000 still pay the freight.
                        mShipping.setText("0");
                    } else {
                    	
                    	if (Utility.isTaiwan()) {
							mShipping.setText(String.valueOf(default_freight).replace(".00", "").replace(".0", ""));
						} else {
							// Outside isTaiwan the freight keeps two decimals, so 60 shows as
							// "60.00".
							DecimalFormat myformat = new DecimalFormat("0.00");
							mShipping.setText(myformat.format(default_freight));
						}
                    }

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(
                    GetShoppingCartCardFreightEvent.class.getName())) {
                // Card freight-rules reply, handled like the plain one with two differences. The
                // isTaiwan freight label is rounded with DecimalFormat("#"), and this branch does
                // not touch the progress dialog.
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
                                    ((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    boolean is_free = false;
                    // 免運費
                    NodeList nodes = root.getElementsByTagName("is_free");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        String content = contentElement.getFirstChild()
                                .getNodeValue();
                        if (contentElement.getFirstChild().getNodeValue()
                                .equals("0")) {
                            is_free = false;
                        } else {
                            is_free = true;
                        }
                    }

                    // 固定運費
                    nodes = root.getElementsByTagName("fixed_freight");

                    String freight_text = "";
                    float default_freight = 0;
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        default_freight = Float.parseFloat(contentElement
                                .getFirstChild().getNodeValue());
                        
                        String freight = "";
                        if(Utility.isTaiwan()){
                            // DecimalFormat("#") rounds to a whole number, so 60.4 labels as "60".
                            DecimalFormat formatter = new DecimalFormat("#");
                            freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }else{
                            DecimalFormat formatter = new DecimalFormat("#.##");
                            freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }
                        
                        freight_text = String.format(
                                getResources().getString(R.string.trade_shipping), freight);
                    }

                    // 購物條件
                    String hint_text = "";
                    nodes = root.getElementsByTagName("total_amount");
                    float condition = 0;
                    if (nodes.getLength() > 0 && is_free) {
                        Element contentElement = (Element) nodes.item(0);
                        condition = Float.parseFloat(contentElement
                                .getFirstChild().getNodeValue());
                        
                        String have_freight = "";
                        if(Utility.isTaiwan()){
                            DecimalFormat formatter = new DecimalFormat("#");
                            have_freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }else{
                            DecimalFormat formatter = new DecimalFormat("#.##");
                            have_freight = formatter.format(Float.parseFloat(contentElement
                                    .getFirstChild().getNodeValue()));
                        }
                        
                        hint_text = String.format(
                                getResources().getString(R.string.trade_shipping_free), have_freight);
                    }
                    
                    hint_text = freight_text + hint_text;
                    mShipping_Hint.setText(hint_text);

                    // 產品價格已經超過購物條件，所以免運費
                    if (Float.parseFloat(SG_ITEMS) > condition && is_free) {
                        mShipping.setText("0");
                    } else {
						if (Utility.isTaiwan()) {
							mShipping.setText(String.valueOf(default_freight).replace(".00", "").replace(".0", ""));
						} else {
							DecimalFormat myformat = new DecimalFormat("0.00");
							mShipping.setText(myformat.format(default_freight));
						}
                    }

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(GetOrderEvent.class.getName())) {

                // The dialog is dismissed before the success test, so a failed reload still clears
                // the spinner.
                if (payDialog.isShowing())
                    payDialog.dismiss();

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                // The list is emptied before parsing so items from the previous response never
                // accumulate. A failed reload keeps the list as it was.
                if (msg.what != ConnectionEvent.SUCCESS) {
                    return;
                }
                mContentList.clear();

                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
                                    ((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // 檢查物品欄狀況
                    NodeList nodes = root.getElementsByTagName("message");
                    // A message element switches to the message view with all pages hidden. A
                    // reply that also carries sg_total switches back to the list further down, so
                    // the message view stays up only when there is no total.
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        mOrderMsgTextView.setText(contentElement.getFirstChild()
                                .getNodeValue());
                        BelleRoLog.e("messages: "
                                + contentElement.getFirstChild().getNodeValue());
                        mOrderMsgTextView.setVisibility(View.VISIBLE);
                        mOrderlayout1.setVisibility(View.GONE);
                        mOrderlayout2.setVisibility(View.GONE);
                        mOrderlayout3.setVisibility(View.GONE);
                    }

                    // 取得全部物品
                    nodes = root.getElementsByTagName("list");
                    // Each list element becomes one OrderObject built from its child nodes, and
                    // the count shows as "(n)": three list elements give "(3)", and none gives
                    // "(0)".
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element contentElement = (Element) nodes.item(i);
                        OrderObject contentObject = new OrderObject();

                        contentObject.setData(contentElement.getChildNodes());
                        mContentList.add(contentObject);
                    }
                    mCert_Count.setText("(" + nodes.getLength() + ")");

                    // 取得運費
                    nodes = root.getElementsByTagName("sg_shipping");
                    // sg_shipping is read before sg_total because the total below adds SG_SHIP.
                    // Under isTaiwan trailing zero decimals are dropped, so "60.00" shows as "60".
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        SG_SHIP = contentElement.getFirstChild().getNodeValue();
                        
                        if(Utility.isTaiwan()){
                            mShipping.setText(contentElement.getFirstChild()
                                .getNodeValue().replace(".00", "").replace(".0",  ""));
                        }else{
                            mShipping.setText(contentElement.getFirstChild()
                                    .getNodeValue());
                        }
                    }
                    
                    // 取得總額
                    nodes = root.getElementsByTagName("sg_total");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        // SG_ITEMS keeps the raw item total for the free-shipping test before
                        // SG_TOTAL is overwritten with items plus shipping.
                        SG_TOTAL = contentElement.getFirstChild().getNodeValue();
                        SG_ITEMS = SG_TOTAL;

                        // 產品列表顯示
                        mOrderMsgTextView.setVisibility(View.GONE);
                        mOrderlayout1.setVisibility(View.VISIBLE);
                        mOrderlayout2.setVisibility(View.GONE);
                        mOrderlayout3.setVisibility(View.GONE);
                                                
                        DecimalFormat myformat = new DecimalFormat("0.00");                    
                        // For example, sg_total "150" and SG_SHIP "60" give "210.00", which
                        // isTaiwan trims to "210". This SG_TOTAL is shown in mTotal and sent with
                        // the order; the card flow later replaces it with the cash-info
                        // TotalPrice.
                        SG_TOTAL = myformat.format(Float.parseFloat(SG_TOTAL)
								+ Float.parseFloat(SG_SHIP));
                        
                        if(Utility.isTaiwan()){
                            SG_TOTAL = SG_TOTAL.replace(".00", "");
                        }                        
                        // mOrder_Total shows the item total exactly as the reply wrote it, without
                        // shipping.
                        mOrder_Total.setText(contentElement.getFirstChild()
                                .getNodeValue());
                        mTotal.setText(SG_TOTAL);

                    }

                    // Runs whenever parsing gets this far, so an empty or message-only reply
                    // empties the rows too.
                    adapter.notifyDataSetChanged();

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(GetCardOderEvent.class.getName())) {

                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                }

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                // The list is emptied before parsing so items from the previous response never
                // accumulate. This card variant also hides mOrderlayout4, which exists only in the
                // card layout. A failed reload keeps the list as it was.
                if (msg.what != ConnectionEvent.SUCCESS) {
                    return;
                }
                mContentList.clear();

                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
                                    ((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // 檢查物品欄狀況
                    NodeList nodes = root.getElementsByTagName("message");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        mOrderMsgTextView.setText(contentElement.getFirstChild()
                                .getNodeValue());
                        BelleRoLog.e("messages: "
                                + contentElement.getFirstChild().getNodeValue());
                        mOrderMsgTextView.setVisibility(View.VISIBLE);
                        mOrderlayout1.setVisibility(View.GONE);
                        mOrderlayout2.setVisibility(View.GONE);
                        mOrderlayout3.setVisibility(View.GONE);
                        mOrderlayout4.setVisibility(View.GONE);
                    }

                    // 取得全部物品
                    nodes = root.getElementsByTagName("list");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element contentElement = (Element) nodes.item(i);
                        OrderObject contentObject = new OrderObject();

                        contentObject.setData(contentElement.getChildNodes());
                        mContentList.add(contentObject);
                    }
                    mCert_Count.setText("(" + nodes.getLength() + ")");

                    // 取得運費
                    nodes = root.getElementsByTagName("sg_shipping");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        SG_SHIP = contentElement.getFirstChild().getNodeValue();
                        
                        if(Utility.isTaiwan()){
                            mShipping.setText(contentElement.getFirstChild()
                                .getNodeValue().replace(".00", "").replace(".0",  ""));
                        }else{
                            mShipping.setText(contentElement.getFirstChild()
                                    .getNodeValue());
                        }
                        
                    }
                    // 取得總額
                    nodes = root.getElementsByTagName("sg_total");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        SG_TOTAL = contentElement.getFirstChild().getNodeValue();
                        SG_ITEMS = SG_TOTAL;

                        // 產品列表顯示
                        mOrderMsgTextView.setVisibility(View.GONE);
                        mOrderlayout1.setVisibility(View.VISIBLE);
                        mOrderlayout2.setVisibility(View.GONE);
                        mOrderlayout3.setVisibility(View.GONE);
                        mOrderlayout4.setVisibility(View.GONE);
                        
                        // Same sum as in the plain reply: items plus SG_SHIP to two decimals, with
                        // ".00" trimmed under isTaiwan. This value goes out with
                        // AddCardOrderOverEvent.
                        DecimalFormat myformat = new DecimalFormat("0.00");                    
                        SG_TOTAL = myformat.format(Float.parseFloat(SG_TOTAL)
								+ Float.parseFloat(SG_SHIP));
                        
                        if(Utility.isTaiwan()){
                            SG_TOTAL = SG_TOTAL.replace(".00", "");
                        }
                        
                        mOrder_Total.setText(contentElement.getFirstChild()
                                .getNodeValue());
                        mTotal.setText(SG_TOTAL);

                    }
                    adapter.notifyDataSetChanged();
                                                
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }

            } else if (getClassName(msg).equals(GetOrderUserInfoEvent.class.getName())) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // Prefills the buyer form from the first get_shopcar_order_user_info element.
                    // Name and phone are set as given, while email, address and memo are set only
                    // when they are not the text "null", so that marker leaves those fields as
                    // they were.
                    NodeList nodes = root.getElementsByTagName("get_shopcar_order_user_info");

                    // 取得訂購人資料
                    Element contentElement = (Element) nodes.item(0);
                    OrderDataObject orderDataObject = new OrderDataObject();

                    orderDataObject.setData(contentElement.getChildNodes());
                    mCert_Name.setText(orderDataObject.name);
                    mCert_Phone.setText(orderDataObject.tel);
					if (!orderDataObject.email.equals("null")) {
						mCert_Email.setText(orderDataObject.email);
					}
					if (!orderDataObject.address.equals("null")) {
						mCert_Address.setText(orderDataObject.address);
					}
					if (!orderDataObject.memo.equals("null")) {
						mCert_Memo.setText(orderDataObject.memo);
					}

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(GetCardOrderUserInfoEvent.class.getName())) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // The card flow reads the get_shopcar2_order_user_info element, with the same
                    // field rules as the plain reply.
                    NodeList nodes = root
                            .getElementsByTagName("get_shopcar2_order_user_info");

                    // 取得訂購人資料
                    Element contentElement = (Element) nodes.item(0);
                    OrderDataObject orderDataObject = new OrderDataObject();

                    orderDataObject.setData(contentElement.getChildNodes());
                    mCert_Name.setText(orderDataObject.name);
                    mCert_Phone.setText(orderDataObject.tel);
					if (!orderDataObject.email.equals("null")) {
						mCert_Email.setText(orderDataObject.email);
					}
					if (!orderDataObject.address.equals("null")) {
						mCert_Address.setText(orderDataObject.address);
					}
					if (!orderDataObject.memo.equals("null")) {
						mCert_Memo.setText(orderDataObject.memo);
					}

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(SendOrderEvent.class.getName())) {
                // 最後確認
                mOrderMsgTextView.setVisibility(View.GONE);
                // Any SendOrderEvent reply moves to page 3, whose message text comes from the
                // GetShoppingCartInfoEvent chained onto the send.
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.VISIBLE);

            } else if (getClassName(msg).equals(AddCardOrderOverEvent.class.getName())) {
                // Cleared first so a reply lacking either element cannot reuse the previous
                // order's numbers, and the cash-info request below goes out only for a fresh
                // OrderNo.
                OID = "";
                ORDERNO = "";
            	
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // 產生訂單編號
                    NodeList nodes = root.getElementsByTagName("oid");
                    
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        BelleRoLog.e("oid: " + contentElement.getFirstChild().getNodeValue());
                        OID = contentElement.getFirstChild().getNodeValue();
                    }

                    nodes = root.getElementsByTagName("OrderNo");
                    // 取得訂單號碼
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        BelleRoLog.e("orderno: " + contentElement.getFirstChild().getNodeValue());
                        ORDERNO = contentElement.getFirstChild().getNodeValue();
                    }

                    // 取得現金流資料
                    if (ORDERNO != null && !ORDERNO.equals("")) {
                        // Requests the payment parameters for this order; their reply opens the
                        // card page.
                        GetShopcarCashInfoEvent mCashInfoEvent = new GetShopcarCashInfoEvent(
                                mContext, Utility.getAID(), MOID, APID, ORDERNO);
                        mCashInfoEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(
                                mCashInfoEvent);
                    }

                    // Prefills the card-holder name with the buyer name, which still has to pass
                    // the card-name check on send.
                    mCredit_Card_Name.setText(mCert_Name.getText().toString());

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(GetShopcarCashInfoEvent.class.getName())) {

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // 網站編號
                    NodeList nodes = root.getElementsByTagName("WebNo");
                    // Each payment field is assigned only when its element exists and has text, so
                    // a missing one keeps the value from an earlier reply. The OrderNo here may
                    // replace the one from AddCardOrderOverEvent.
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            BelleRoLog.e("WebNo: " + contentElement.getFirstChild().getNodeValue());
                            WEBNO = contentElement.getFirstChild().getNodeValue();
                        }
                    }

                    // 訂單編號
                    nodes = root.getElementsByTagName("OrderNo");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            BelleRoLog.e("OrderNo: " + contentElement.getFirstChild().getNodeValue());
                            ORDERNO = contentElement.getFirstChild().getNodeValue();
                        }
                    }
                    // 平台
                    nodes = root.getElementsByTagName("ECPlatform");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            BelleRoLog.e("ECPlatform: " + contentElement.getFirstChild().getNodeValue());
                            ECPLATFORM = contentElement.getFirstChild().getNodeValue();
                        }
                    }
                    // 驗證碼
                    nodes = root.getElementsByTagName("PassCode");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            PASSCODE = contentElement.getFirstChild().getNodeValue();
                        }
                    }

                    // 交易密碼
                    nodes = root.getElementsByTagName("Tranword");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            TRADE_PASSCODE = contentElement.getFirstChild().getNodeValue();
                        }
                    }

                    // 總額
                    nodes = root.getElementsByTagName("TotalPrice");
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        if (contentElement.getFirstChild() != null) {
                            BelleRoLog.e("totalprice: " + contentElement.getFirstChild().getNodeValue());
                            // TotalPrice replaces SG_TOTAL, so the charged amount and the success
                            // page use the cash-info figure instead of the cart's
                            // items-plus-shipping sum.
                            SG_TOTAL = contentElement.getFirstChild().getNodeValue();
                            mCredit_Total_Price.setText(SG_TOTAL);
                        }
                    }

                    // 訂單描述
                    nodes = root.getElementsByTagName("OrderInfo");
                    if (nodes.getLength() > 0) {
                        // An empty OrderInfo element has no first child, and the exception that
                        // causes is caught here. Both that case and text of one character or less
                        // fall back to the trade_content string, while a reply with no OrderInfo
                        // element leaves ORDERINFO unchanged.
                        try {
					Element contentElement = (Element) nodes.item(0);
                            BelleRoLog.e("OrderInfo: " + contentElement.getFirstChild().getNodeValue());
                            ORDERINFO = contentElement.getFirstChild().getNodeValue();						
                            if (ORDERINFO.length() <= 1) {
                                ORDERINFO = mContext.getResources().getString(R.string.trade_content);
                            }
                        } catch (Exception e) {
                            ORDERINFO = mContext.getResources().getString(R.string.trade_content);
                        }
                    }

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }

                // 切換為信用卡另外購買
                mOrderMsgTextView.setVisibility(View.GONE);
                // This switch sits after the try, so the card page opens even when the reply could
                // not be parsed.
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.VISIBLE);
                mOrderlayout4.setVisibility(View.GONE);

            } else if (getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())) {

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Element root = builder.parse(
                            new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
                            .getDocumentElement();

                    // 購物車訊息
                    NodeList nodes = root.getElementsByTagName("message");
                    BelleRoLog.e("in: ");
                    // Reply to the cart-info request chained onto SendOrderEvent; its message
                    // element becomes the confirmation text in mCert_message.
                    if (nodes.getLength() > 0) {
                        Element contentElement = (Element) nodes.item(0);
                        BelleRoLog.e("message: " + contentElement.getFirstChild().getNodeValue());
                        mCert_message.setText(contentElement.getFirstChild()
                                .getNodeValue());

                    }

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }

            } else if (getClassName(msg).equals(CreditCardTradeEvent.class.getName())) {
                // 成功後跳轉至成功訊息
                mOrderMsgTextView.setVisibility(View.GONE);
                // The result page replaces the card page, and both forms are cleared before the
                // outcome is read, so after a failed trade the details must be typed again.
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.GONE);
                mOrderlayout4.setVisibility(View.VISIBLE);

                mCert_Name.setText("");
                mCert_Phone.setText("");
                mCert_Email.setText("");
                mCert_Address.setText("");
                mCert_Memo.setText("");

                mCredit_Card_Name.setText("");
                mCredit_Card_Number.setText("");
                mCredit_Card_CVS.setText("");

                if (payDialog.isShowing()){
					payDialog.dismiss();
                }

                // 成功以及錯誤的訊息
                if (msg.what == ConnectionEvent.SUCCESS) {

                    // Success shows the BuySafeNo held by TradeObject, the SG_TOTAL from the
                    // cash-info reply, and the message set through setCertMessage.
                    mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_success));
                    mCredit_Card_Trade_Status.setTextColor(Color.BLACK);

                    // 成功
                    mCredit_Card_Success_Order.setText(TradeObject.getInstance().BuySafeNo);
                    mCredit_Card_Success_Price.setText(SG_TOTAL);

                    mTradeInfoLayout.setVisibility(View.VISIBLE);
                    mCredit_Err_Msg.setVisibility(View.GONE);
                    mCredit_Cert_Msg.setText(mCart_Message);
				} else {
					mCredit_Card_Trade_Status.setTextSize(20);
					mCredit_Err_Msg.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.GONE);

                    // 錯誤
					if (msg.obj.equals(ConnectionPostEvent.E402)) {
						// An E402 result is reported as a network error. Any other failure shows
						// ErrorMessage when it is non-empty and ResponseMSG otherwise, both inline
						// and in a dialog.
						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_network_err));
					} else {
						String errMsg = TradeObject.getInstance().ErrorMessage.length() != 0 ? TradeObject
								.getInstance().ErrorMessage
                                : TradeObject.getInstance().ResponseMSG;

						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_err_msg) + errMsg);

						new AlertDialog.Builder(mContext)
								.setTitle(mContext.getResources().getString(R.string.dialog_trade_faild))
								.setMessage(errMsg)
								.setPositiveButton(
										mContext.getResources().getString(R.string.dialog_ok),
										null).show();
					}
                }
                // Clearing the shared TradeObject after the result is shown keeps the next trade
                // from reading this one's numbers or messages.
                TradeObject.getInstance().clear();

            }
        }
    };

    /**
     * Drawer state and animated close, used by the cancel-payment confirmation.
     */
    public boolean isOpened() {
        return mSlidingDrawer.isOpened();
    }

    public void close() {
        mSlidingDrawer.animateClose();
    }

    @Override
    public void onClick(View v) {
        // Clicks from every wired button arrive here and are told apart by id. The card ids fire
        // only in the card layout, where their listeners were set.
        switch (v.getId()) {
            case R.id.order_step_one_click:
                // 切換直第二步驟
                mOrderMsgTextView.setVisibility(View.GONE);
                // Step one leads to the buyer form. The buyer details are requested with fb_id,
                // which stays empty until a member number has been stored, and the reply prefills
                // the fields.
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.VISIBLE);
                mOrderlayout3.setVisibility(View.GONE);

                if (Utility.isCashFlow()) {
                    GetCardOrderUserInfoEvent mGetOrderDataEvent = new GetCardOrderUserInfoEvent(
                            mContext, Utility.getAID(), CID, Utility.getWMID(), fb_id);
                    mGetOrderDataEvent.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(
                            mGetOrderDataEvent);
                } else {
					GetOrderUserInfoEvent mGetOrderDataEvent = new GetOrderUserInfoEvent(mContext,
							Utility.getAID(), CID, Utility.getWMID(), fb_id);
                    mGetOrderDataEvent.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(
                            mGetOrderDataEvent);
                }
                break;
            case R.id.mall_clear_data_button:
                // 清除所有資料
                mCert_Name.setText("");
                mCert_Phone.setText("");
                mCert_Email.setText("");
                mCert_Address.setText("");
                mCert_Memo.setText("");
                break;
            case R.id.mall_step2_pre:
                // 切換至第一步驟
                mOrderMsgTextView.setVisibility(View.GONE);
                // Back to the item list, shown as it is without a reload.
                mOrderlayout1.setVisibility(View.VISIBLE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.GONE);

                break;
            case R.id.mall_step2_ok:
                // 送出會員資料
			String name = mCert_Name.getText().toString();
			String phone = mCert_Phone.getText().toString();
			String email = mCert_Email.getText().toString();
			String address = mCert_Address.getText().toString();
			String memo = mCert_Memo.getText().toString();

                // 判斷條件
                // 中文姓名
			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m = p.matcher(name);

                // 電子信箱
                if (!Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches()) {
                    // An address that fails the e-mail pattern gets this dialog, and the name and
                    // phone checks below still run, so an empty name also raises a toast beside
                    // it.
                    String msg = "";
                    if (!Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches()) {
                        // 電子郵件(必要)
                        msg += mContext.getResources().getString(
                                R.string.dialog_mail_err)
                                + "\n";
                    }
                    new AlertDialog.Builder(mContext).setMessage(msg)
                            .setPositiveButton(
                                    mContext.getResources().getString(
                                            R.string.dialog_ok), null).show();
                }

				// Submission needs a non-empty name and phone and a field that is one e-mail address.
				if (name.length() > 0
						&& phone.length() > 0
						&& Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches()) {

                    if (!Utility.isCashFlow()) {
                        // The plain flow asks for confirmation, then sends the order with SG_TOTAL
                        // and chains a cart-info request whose reply fills the confirmation
                        // message.
                        new AlertDialog.Builder(mContext)
                                .setMessage(
                                        mContext.getResources().getString(
                                                R.string.dialog_send_msg))
                                .setNegativeButton(
                                        mContext.getResources().getString(
                                                R.string.dialog_cancel), null)
                                .setPositiveButton(
                                        mContext.getResources().getString(
                                                R.string.dialog_ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                SendOrderEvent mSendOrderEvent = new SendOrderEvent(
                                                        mContext,
                                                        Utility.getAID(),
														Utility.getWMID(),
                                                        fb_id,
                                                        CID,
                                                        name,
                                                        phone,
                                                        email,
                                                        address,
                                                        memo,
                                                        SG_TOTAL);
                                                GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(
                                                        mContext,
                                                        Utility.getAID(), CID,
                                                        MOID, APID);
                                                mSendOrderEvent
                                                        .addSubEvent(mCartMessageEvent);
                                                mSendOrderEvent
                                                        .setHandler(mHandler);
                                                ConnectionService
                                                        .getInstance()
                                                        .addAction(
                                                                mSendOrderEvent);
                                            }
                                        }).show();
                    } else {
                        // The card flow asks for confirmation, then registers the order; the reply
                        // carries oid and OrderNo and leads to the cash-info request.
                        new AlertDialog.Builder(mContext)
                                .setMessage(
                                        mContext.getResources().getString(
                                                R.string.dialog_check_msg))
                                .setNegativeButton(
                                        mContext.getResources().getString(
                                                R.string.dialog_cancel), null)
                                .setPositiveButton(
                                        mContext.getResources().getString(
                                                R.string.dialog_ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                AddCardOrderOverEvent mCardOrderOverEvent = new AddCardOrderOverEvent(
                                                        mContext,
                                                        Utility.getAID(),
														Utility.getWMID(),
                                                        CID,
                                                        fb_id,
                                                        name,
                                                        phone,
                                                        email,
                                                        address,
                                                        memo,
                                                        SG_TOTAL);
                                                mCardOrderOverEvent
                                                        .setHandler(mHandler);
                                                ConnectionService
                                                        .getInstance()
                                                        .addAction(
                                                                mCardOrderOverEvent);
                                            }
                                        }).show();
                    }
				} else if (name.length() == 0) {
					// Name is checked before phone, so when both are empty only the name field
					// gets focus.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
							Toast.LENGTH_SHORT).show();
					mCert_Name.requestFocus();
				} else if (phone.length() == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
							Toast.LENGTH_SHORT).show();
					mCert_Phone.requestFocus();
				}

                break;
            case R.id.mall_step3_ok:
                // 最後一步確認
                mOrderMsgTextView.setVisibility(View.VISIBLE);
                // Finishing returns to the message view and closes the drawer, and the count is
                // set to "(0)" directly instead of by reloading the cart. mOrderlayout4 is
                // null-checked because the plain layout never looks it up.
                mOrderlayout1.setVisibility(View.GONE);
                mOrderlayout2.setVisibility(View.GONE);
                mOrderlayout3.setVisibility(View.GONE);
                if (mOrderlayout4 != null) {
                    mOrderlayout4.setVisibility(View.GONE);
                }

                // 關閉
                mSlidingDrawer.animateClose();

                mCert_Count.setText("(" + 0 + ")");
                break;
            case R.id.view_shopping_cert_credit_card_cvs_img:

                // Shows the CVC help image in a dialog with a single OK button.
                ImageView img = new ImageView(mContext);
                img.setImageResource(R.drawable.cvc_img);
                new AlertDialog.Builder(mContext)
                        .setView(img)
                        .setPositiveButton(
                                mContext.getResources()
                                        .getString(R.string.dialog_ok), null)
                        .show();

                break;
            case R.id.mall_step3_pre:
                // 取消付款

                new AlertDialog.Builder(mContext)
                        .setTitle(
                                mContext.getResources().getString(
                                        R.string.dialog_title))
                        .setMessage(
                                mContext.getResources().getString(
                                        R.string.shop_cancel_pay))
                        .setPositiveButton(
                                mContext.getResources().getString(
                                        R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    // Confirming also clears the buyer and card fields and closes
                                    // the drawer if it is open.
                                    public void onClick(DialogInterface arg0, int arg1) {

						// Cancelling payment reloads the cart (the member's, if one is signed in) and
						// freight. mOrderlayout4 shown below stays only until the cart response
						// switches back to the list or the message view.
						GetCardOderEvent mGetOrderEvent = new GetCardOderEvent(mContext, Utility.getAID(),
								Utility.getWMID(), fb_id, CID);
                                        mGetOrderEvent.setHandler(mHandler);
                                        ConnectionService.getInstance()
                                                .addAction(mGetOrderEvent);

                                        GetShoppingCartCardFreightEvent mIsFreeEvent = new GetShoppingCartCardFreightEvent(
												mContext, Utility.getAID(), CID);
                                        mIsFreeEvent.setHandler(mHandler);
                                        ConnectionService.getInstance()
                                                .addAction(mIsFreeEvent);

                                        mOrderMsgTextView.setVisibility(View.GONE);
                                        mOrderlayout1.setVisibility(View.GONE);
                                        mOrderlayout2.setVisibility(View.GONE);
                                        mOrderlayout3.setVisibility(View.GONE);
                                        mOrderlayout4.setVisibility(View.VISIBLE);

                                        mCert_Name.setText("");
                                        mCert_Phone.setText("");
                                        mCert_Email.setText("");
                                        mCert_Address.setText("");
                                        mCert_Memo.setText("");

                                        mCredit_Card_Name.setText("");
                                        mCredit_Card_Number.setText("");
                                        mCredit_Card_CVS.setText("");

                                        if (isOpened()) {
                                            close();
                                        }
                                    }
                                })
                        .setNegativeButton(
                                mContext.getResources().getString(
                                        R.string.dialog_cancel), null).show();

                break;
            case R.id.mall_step3_credit_card_send:
                // 送出
                String mCC_name = mCredit_Card_Name.getText().toString();
                String mCC_number = mCredit_Card_Number.getText().toString();
                String mCC_cvs = mCredit_Card_CVS.getText().toString();

                // 中文姓名
                Pattern p1 = Pattern.compile("[\\u4E00-\\u9FA5]+");
                Matcher m1 = p1.matcher(mCC_name);

                // 判斷內容是否OK
                boolean isDone = true;
                // The name must consist only of characters from U+4E00 to U+9FA5, since matches()
                // checks the whole string, the number must be exactly 16 characters, and the CVS
                // exactly 3. For example, a 15-digit number with a valid name and CVS yields only
                // the card-number line.
                if (!m1.matches() || mCC_number.length() == 0
                        || mCC_number.length() != 16 || mCC_cvs.length() != 3) {
                    isDone = false;
                    // 有錯誤訊息
                    String msg = "";
                    // Each failed rule adds its own line, so several errors show in one dialog.
                    if (!m1.matches() || mCC_name.length() == 0) {
                        msg += mContext.getResources().getString(
                                R.string.dialog_card_name_err)
                                + "\n";
                    }

					if (mCC_number.length() == 0 || mCC_number.length() != 16) {
						// 卡號有誤
						msg += mContext.getResources().getString(
								R.string.dialog_card_number_err) + "\n";
                    }

                    if (mCC_cvs.length() != 3) {
                        // 安全碼有誤
						msg += mContext.getResources().getString(R.string.dialog_cvc_err)
                                + "\n";
                    }

                    new AlertDialog.Builder(mContext).setMessage(msg)
                            .setPositiveButton(
                                    mContext.getResources().getString(
                                            R.string.dialog_ok), null).show();
				}

                // 完成
                if (isDone) {

                    // The paying dialog stays up until the CreditCardTradeEvent reply dismisses
                    // it.
                    payDialog = ProgressDialog.show(mContext, "", mContext
					.getResources().getString(R.string.trade_paying), true, true);

                    // The card field joins the 16-digit number and the 3-digit CVS, then the month
                    // text, "/" and the year text from the two spinners. OID, ORDERNO, WEBNO,
                    // ECPLATFORM, PASSCODE, ORDERINFO, TRADE_PASSCODE and SG_TOTAL come from the
                    // add-order and cash-info replies, so a send before those replies arrive uses
                    // their earlier values.
                    CreditCardTradeEvent mCardTradeEvent = new CreditCardTradeEvent(
                            OID, WEBNO, mCC_name, mCert_Phone.getText()
                                    .toString(), mCert_Email.getText()
                                    .toString(), ORDERNO, ORDERINFO,
                            ECPLATFORM, PASSCODE,
                            mCC_number + mCC_cvs + CARD_MONTH + "/"
                                    + CARD_YEAR, SG_TOTAL, TRADE_PASSCODE,
                            mContext);
                    mCardTradeEvent.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(mCardTradeEvent);
                }

                break;
            default:
                break;

        }
    }

}
