/*
 * Shows one coupon order for the logged-in user and lets them mark the coupon as used. onCreate
 * binds the views and reads the order ids from the launching intent. Each onResume with a stored
 * account queues a GetCouponOrderEvent built from those ids and the card number. mHandler parses
 * the XML reply into mDetail and renders it through setDetail. The use-coupon button asks for
 * confirmation, then queues a CheckCouponEvent and shows a progress dialog, which the handler
 * dismisses when the reply arrives. The login button either opens a login screen or clears the
 * account and closes.
 */
package com.bellero.couponmodule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.CheckCouponEvent;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponOrderEvent;
import com.bellero.couponmodule.object.CouponOrderDetailObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponMyOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnUseCoupon;
	private TextView mBtnLogin;

	/**
	 * getStringExtra returns null for a missing extra, so onCreate replaces these empty defaults
	 * even when the intent lacks a key.
	 */
	private String mApid = "", mCid = "", mOid = "", mOctid = "";
	private WebView mIntro;
	private ImageView mQRImg;
	private TextView mCouponName;
	private TextView mCouponAskDate;
	private TextView mCouponMode;
	private TextView mCouponExplain;
	private TextView mCouponStore;
	private TextView mCouponUseDate;
	private TextView mCouponStatus;
	private TextView mCouponNumber;
	private TextView mCouponAddress;
	private ImageView mCouponStatusBg;
	/**
	 * Assigned only after a successful order reply that contains a get_content_coupon_order_find
	 * element, so it stays null until then; the use-coupon click checks for this.
	 */
	private CouponOrderDetailObject mDetail;
	/**
	 * Created when the confirmation dialog's positive button is pressed, and dismissed by mHandler
	 * when the CheckCouponEvent reply comes back.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Formats server timestamps, which arrive as seconds and are multiplied by 1000 to
	 * milliseconds before formatting.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon_my_order_detail);

		mContext = this;

		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnUseCoupon = (RelativeLayout) findViewById(R.id.btn_use_coupon);
		mBtnLogin = (TextView) findViewById(R.id.btn_login);
		mIntro = (WebView) findViewById(R.id.coupon_intro);
		mQRImg = (ImageView) findViewById(R.id.coupon_qr);
		mCouponName = (TextView) findViewById(R.id.coupon_name);
		mCouponAskDate = (TextView) findViewById(R.id.coupon_get_date);
		mCouponMode = (TextView) findViewById(R.id.coupon_mode);
		mCouponExplain = (TextView) findViewById(R.id.coupon_explain);
		mCouponStore = (TextView) findViewById(R.id.coupon_use_store);
		mCouponUseDate = (TextView) findViewById(R.id.coupon_use_date);
		mCouponStatus = (TextView) findViewById(R.id.coupon_use_status);
		mCouponNumber = (TextView) findViewById(R.id.coupon_number);
		mCouponAddress = (TextView) findViewById(R.id.coupon_use_add);
		mCouponStatusBg = (ImageView) findViewById(R.id.bg_coupon_status);

		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		mOid = getIntent().getStringExtra("oid");
		mOctid = (getIntent().getStringExtra("oct_id"));

		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mCouponStatusBg.setOnClickListener(this);
		mBtnUseCoupon.setOnClickListener(this);
	}

	/**
	 * Runs again whenever the activity returns to the front, for example after the login screen
	 * started from onClick closes, so the order loads once an account exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (LCRMUtility.getUserAccount(mContext) != null) {
			mBtnLogin.setText(mContext.getResources().getString(
					R.string.shop2_more_logout));
			GetCouponOrderEvent coupon = new GetCouponOrderEvent(mContext,
					mApid, mCid, LCRMUtility.getUserAccount(mContext).card_num,
					mOid, mOctid);
			coupon.setHandler(mHandler);
			ConnectionService.getInstance().addAction(coupon);
		} else {
			mBtnLogin.setText(mContext.getResources().getString(
					R.string.shop2_more_login));
		}
	}

	/**
	 * Routes replies by the class name of the event that produced them; other event types are
	 * ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetCouponOrderEvent.class.getName())) {
				// A reply that is not SUCCESS leaves the screen unchanged, and parse failures
				// below are only printed.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						NodeList find = root
								.getElementsByTagName("get_content_coupon_order_find");
						if (find.getLength() > 0) {
							NodeList detailList = ((Element) find.item(0))
									.getElementsByTagName("list");
							mDetail = new CouponOrderDetailObject();
							// Order-level fields such as rdt, sdt, edt and qr_pic come from the
							// children of the find element, and coupon fields fill mDetail.detail
							// from the first list element.
							mDetail.setDatas(find.item(0).getChildNodes());
							// Nothing is rendered when the find element has no list child,
							// although mDetail is already assigned at that point.
							if (detailList.getLength() > 0) {
								mDetail.detail.setDatas(detailList.item(0)
										.getChildNodes());
								setDetail(mDetail);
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
			} else if (getClassName(msg).equals(CheckCouponEvent.class.getName())) {
				// The dialog is closed before the result is inspected, so it also goes away when
				// the check fails.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList status = root.getElementsByTagName("checkno_status");
						NodeList message = root.getElementsByTagName("message");
						// The coupon counts as used only when checkno_status is exactly "1". In
						// that case the button is hidden and the status shows coupon_more_status_2
						// with its background disabled, matching what setDetail does for status
						// "2".
						boolean used = status.getLength() > 0 && "1".equals(((Element) status.item(0)).getTextContent());
						if(used){
							mBtnUseCoupon.setVisibility(View.GONE);
							mCouponStatus.setText(mContext.getResources().getString(R.string.coupon_more_status_2));
							mCouponStatusBg.setEnabled(false);
						}
						// A non-empty server message is always shown. The generic error appears
						// only when there is no message and the coupon was not marked used, so
						// status "1" with an empty message shows no toast.
						String statusMsg = message.getLength() > 0 ? ((Element) message.item(0)).getTextContent() : "";
						if(statusMsg != null && statusMsg.length() > 0){
							Toast.makeText(mContext, statusMsg, Toast.LENGTH_SHORT).show();
						} else if(!used){
							showCheckError();
						}
					}catch(SAXException e){
						e.printStackTrace();
						showCheckError();
					} catch (IOException e) {
						e.printStackTrace();
						showCheckError();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						showCheckError();
					}
				}
			}
		}
	};

	private void showCheckError() {
		Toast.makeText(mContext, R.string.dialog_connect_err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills every field from a parsed order. Timestamps are parsed as seconds with Long.parseLong.
	 */
	void setDetail(CouponOrderDetailObject coupon) {
		// The intro HTML is wrapped in a UTF-8 page, and the API host is used as the base URL so
		// that relative links and images in sg_intro resolve against it.
		mIntro.loadDataWithBaseURL(Utility.getAPIHost(),
				"<html><head>"
						+ "<meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
						+ "</head><body>" + coupon.detail.sg_intro
						+ "</body></html>", "text/html", "utf-8", null);

		// The QR image is loaded only when the reply gave a non-empty picture URL.
		if(!coupon.qr_pic.equals("")){
			Picasso.with(mContext).load(coupon.qr_pic).into(mQRImg);
		}
		mCouponName.setText(coupon.detail.sg_name);
		mCouponAskDate.setText(formatter.format(new Date(Long
				.parseLong(coupon.rdt) * 1000)));
		mCouponNumber.setText(coupon.order_number);
		mCouponAddress.setText(coupon.detail.sg_address);
		mCouponMode.setText(coupon.detail.sg_mode);
		mCouponExplain.setText(coupon.detail.sg_explain);
		mCouponStore.setText(coupon.detail.sg_store);
		// Shows the validity window as "start ~ end", using the same seconds-to-milliseconds
		// conversion as the ask date.
		mCouponUseDate.setText(formatter.format(new Date(Long
				.parseLong(coupon.sdt) * 1000))
				+ " ~ "
				+ formatter.format(new Date(Long.parseLong(coupon.edt) * 1000)));
		// Status "0" shows coupon_more_status_1 with the background unselected. Status "2" shows
		// coupon_more_status_2 and disables the background. Any other value leaves both views as
		// they were.
		if (coupon.detail.checkno_status.equals("0")) {
			mCouponStatus.setText(mContext.getResources().getString(
					R.string.coupon_more_status_1));
			mCouponStatusBg.setSelected(false);
		} else if (coupon.detail.checkno_status.equals("2")) {
			mCouponStatus.setText(mContext.getResources().getString(
					R.string.coupon_more_status_2));
			mCouponStatusBg.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_login) {
			if (LCRMUtility.getUserAccount(mContext) == null) {
				Intent crm;
				// Login type "1" chooses IndexActivity; any other value chooses ModeLoginActivity.
				if (Utility.getLogiType().equals("1")) {
					crm = new Intent(mContext, IndexActivity.class);
				} else {
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				// The action string and request code go to the login screen. When it returns,
				// onResume reloads the order.
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				// Logging out clears the stored account and closes this screen, because the order
				// belongs to that account.
				LCRMUtility.setUserAccount(mContext, null);
				mBtnLogin.setText(mContext.getResources().getString(
						R.string.shop2_more_login));
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}else if(v.getId() == R.id.btn_use_coupon){
			// The order detail may not be loaded yet (e.g. not logged in)
			if(mDetail != null && mDetail.coupon_write_switch.equals("1")){
				// The confirmation appears only after mDetail has loaded and its
				// coupon_write_switch is "1".
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(mContext.getResources().getString(R.string.coupon_get_confirm_title))
				.setMessage(mContext.getResources().getString(R.string.coupon_get_confirm_msg))
				.setPositiveButton(mContext.getResources().getString(R.string.coupon_get_confirm_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the coupon's checkno from the loaded detail. The reply is routed
						// back through mHandler's CheckCouponEvent branch.
						CheckCouponEvent check = new CheckCouponEvent(mContext, mDetail.detail.checkno, "2");
						check.setHandler(mHandler);
						ConnectionService.getInstance().addAction(check);
						// The progress dialog is shown after the event is queued, and mHandler
						// dismisses it when the reply arrives.
						mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.waiting_zh));
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.coupon_get_confirm_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog; no event is queued.
						return;
					}
				}).show();
				
			}
		}
	}
}
