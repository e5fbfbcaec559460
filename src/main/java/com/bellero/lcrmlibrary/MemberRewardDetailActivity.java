/*
 * Shows one reward event's details and opens its join page. onCreate takes the event id from the
 * "mid" extra and the card number of the stored user account, then queues a GetRewardDetailEvent
 * on ConnectionService's exchange queue. mHandler parses the JSON reply into mEventDetailObject,
 * loads two images with Picasso and fills the text views. onClick later reads the same object for
 * the join button, so a tap before a successful reply passes the fields of the freshly built
 * object.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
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
import com.bellero.lcrm.connection.event.GetRewardDetailEvent;
import com.bellero.lcrm.object.EventDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRewardDetailActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnJoin;

	private ImageView mEventIcon;
	private ImageView mEventPic;
	private TextView mEventName;
	private TextView mEventPoint;
	private TextView mEventCompany;
	private TextView mEventCondition;
	private TextView mEventInfo;
	private TextView mMemberInfo;

	private String mCid = "";
	private String mMid = "";
	/**
	 * Built up front so that onClick can read its fields even if no reply has arrived.
	 */
	private EventDetailObject mEventDetailObject = new EventDetailObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_reward_detail);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnJoin = (RelativeLayout) findViewById(R.id.btn_join);

		mEventIcon = (ImageView) findViewById(R.id.reward_icon);
		mEventPic = (ImageView) findViewById(R.id.reward_info_img);

		mEventName = (TextView) findViewById(R.id.event_name);
		mEventPoint = (TextView) findViewById(R.id.event_point);
		mEventCompany = (TextView) findViewById(R.id.event_company_name);
		mEventCondition = (TextView) findViewById(R.id.event_condition);
		mEventInfo = (TextView) findViewById(R.id.reward_event_info);
		mMemberInfo = (TextView) findViewById(R.id.reward_member_info);

		mCid = LCRMUtility.getUserAccount(mContext).card_num;
		mMid = getIntent().getStringExtra("mid");

		GetRewardDetailEvent detail = new GetRewardDetailEvent(this, mMid, mCid);
		detail.setHandler(mHandler);
		// The reply comes back through mHandler below.
		ConnectionService.getInstance().addExchangeAction(detail);

		mBtnBack.setOnClickListener(this);
		mBtnJoin.setOnClickListener(this);
		// Makes links in the member info text respond to taps.
		mMemberInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only a success reply from GetRewardDetailEvent is used; any other reply, a status
			// other than "0000", or a missing "data" object leaves the screen unchanged.
			if (getClassName(msg)
					.equals(GetRewardDetailEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					try {
						// A malformed reply throws JSONException, which is printed and otherwise
						// ignored.
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.has("status")) {
							// The status must be the string "0000"; a numeric status value would
							// not compare equal here.
							if (json.get("status").equals("0000")) {
								if (json.has("data")) {
									mEventDetailObject.setDatas(json
											.getJSONObject("data"));

									// eventImg feeds the small icon, and eventImg220 feeds the
									// larger picture.
									Picasso.with(mContext)
											.load(mEventDetailObject.eventImg)
											.into(mEventIcon);
									Picasso.with(mContext)
											.load(mEventDetailObject.eventImg220)
											.into(mEventPic);

									mEventName
											.setText(mEventDetailObject.eventName);
									mEventPoint
											.setText(mEventDetailObject.eventBonus);
									mEventCompany
											.setText(mEventDetailObject.eventName);
									mEventCondition
											.setText(mEventDetailObject.eventDescription);
									mEventInfo
											.setText(mEventDetailObject.eventTypeName);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_join) {
			Intent intent = new Intent(mContext, WebviewActivity.class);
			// The web page receives the event name as its title and eventActiveUrl as its address.
			intent.putExtra("title", mEventDetailObject.eventName);
			intent.putExtra("url", mEventDetailObject.eventActiveUrl);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}
}
