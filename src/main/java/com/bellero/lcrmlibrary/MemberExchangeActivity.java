/*
 * Shows one reward and lets the member go on to exchange it. onCreate reads the "product" and
 * "category" extras, shows the stored point balance and queues a GetExchangeItemContentEvent
 * through addExchangeAction. mHandler fills mRewardDetailObject and the views from the JSON reply.
 * The exchange button then either opens MemberExchangeDataActivity or shows an alert, depending on
 * the points.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetExchangeItemContentEvent;
import com.bellero.lcrm.object.RewardDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberExchangeActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;

	private RelativeLayout mBtnBack;

	private RelativeLayout mBtnExchange;

	private ImageView mRewardIcon;

	private TextView mRewardName, mRewardDate, mRewardPoint, mRewardInfo,
			mMemberInfo, mMyPoint;

	private String mProductNum, mCategory;
	
	private Dialog mAlertDialog;

	/**
	 * Starts empty and is filled only by a successful reply. The exchange button reads its
	 * productBonus.
	 */
	private RewardDetailObject mRewardDetailObject = new RewardDetailObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		mAlertDialog = new Dialog(this,  R.style.CustomDialogTheme);
		setContentView(R.layout.activity_exchange_detail);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnExchange = (RelativeLayout) findViewById(R.id.btn_exchange);
		mRewardIcon = (ImageView) findViewById(R.id.reward_icon);
		mRewardName = (TextView) findViewById(R.id.exchange_name);
		mRewardDate = (TextView) findViewById(R.id.exchange_time);
		mRewardPoint = (TextView) findViewById(R.id.exchange_point);
		mMyPoint = (TextView) findViewById(R.id.exchange_my_point);
		mRewardInfo = (TextView) findViewById(R.id.exchange_info);
		mMemberInfo = (TextView) findViewById(R.id.exchange_member_info);

		mProductNum = getIntent().getStringExtra("product");
		mCategory = getIntent().getStringExtra("category");

		mBtnBack.setOnClickListener(this);
		mBtnExchange.setOnClickListener(this);

		mMemberInfo.setMovementMethod(LinkMovementMethod.getInstance());

		// Takes a stored account as given and shows its points string unchanged.
		mMyPoint.setText(LCRMUtility.getUserAccount(mContext).points);

		GetExchangeItemContentEvent detail = new GetExchangeItemContentEvent(
				this, mProductNum);
		detail.setHandler(mHandler);
		ConnectionService.getInstance().addExchangeAction(detail);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_exchange) {
			// Both values are parsed as ints, and equal counts as enough. For example, points
			// "120" against productBonus "100" opens the next screen, while "80" shows the
			// exchange_tip_9 alert.
			if (Integer.parseInt(LCRMUtility.getUserAccount(mContext).points) >= Integer
					.parseInt(mRewardDetailObject.productBonus)) {
				Intent intent = new Intent(MemberExchangeActivity.this,
						MemberExchangeDataActivity.class);
				// The filled reward object and the category are passed on so the next screen needs
				// no second request.
				intent.putExtra("reward", mRewardDetailObject);
				intent.putExtra("category", mCategory);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				} else {
					LCRMDialog.buildAlertDialog(mContext,
							mAlertDialog,
							0,
							getResources().getString(
									R.string.exchange_tip_9),
							getResources().getString(
									R.string.text_alert_ok), null);
				}
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Acts only on a success message from GetExchangeItemContentEvent. The views change
			// only when status is "0000" and "data" is present; otherwise nothing on screen
			// changes.
			if (getClassName(msg).equals(
					GetExchangeItemContentEvent.class.getName())
					&& (msg.what == ConnectionEvent.SUCCESS)) {
				// 取得獎勵內容成功
				JSONObject jObject;
				try {
					jObject = new JSONObject((String) msg.obj);
					if (jObject.has("status")) {
						// Compares the status value as an object, so it matches only when status
						// is the JSON string "0000", not a number.
						if (jObject.get("status").equals(
								"0000")) {
							if (jObject.has("data")) {
								mRewardDetailObject.setDatas(jObject
										.getJSONObject("data"));
								
								// Picasso loads the image asynchronously into the icon view.
								Picasso
										.with(mContext)
										.load(mRewardDetailObject.productImg)
										.into(mRewardIcon);
								
								mRewardName.setText(mRewardDetailObject.productName); 
								mRewardPoint.setText(mRewardDetailObject.productBonus);
								mRewardInfo.setText(mRewardDetailObject.productDescription);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
