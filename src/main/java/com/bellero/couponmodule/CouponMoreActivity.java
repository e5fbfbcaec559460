/*
 * Menu screen that reads the cid, apid and moid extras from its launching intent and passes them
 * on to one of three coupon screens, depending on which button is tapped. The back button closes
 * the screen. All navigation happens in onClick, which runs only after onCreate has filled the id
 * fields.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class CouponMoreActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnCoupon;
	private RelativeLayout mBtnInfo;
	private RelativeLayout mBtnMyFavor;
	/**
	 * The empty defaults are replaced in onCreate by getStringExtra, which returns null when an
	 * extra is absent, so the screens started below can receive null ids.
	 */
	private String mCid = "";
	private String mApid = "";
	private String mMoid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_more);
		
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);	
		mBtnCoupon = (RelativeLayout)findViewById(R.id.btn_coupon);
		mBtnInfo = (RelativeLayout)findViewById(R.id.btn_coupon_info);
		mBtnMyFavor = (RelativeLayout)findViewById(R.id.btn_coupon_favor);
		
		mBtnBack.setOnClickListener(this);
		mBtnCoupon.setOnClickListener(this);
		mBtnInfo.setOnClickListener(this);
		mBtnMyFavor.setOnClickListener(this);
		
		mCid = getIntent().getStringExtra("cid");
		mApid = getIntent().getStringExtra("apid");
		mMoid = getIntent().getStringExtra("moid");
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by view id. The order screen gets only cid and apid, while the info
		// and favourite screens also get moid.
		if(v.getId() == R.id.btn_back){
			finish();
			// overridePendingTransition is called right after finish or startActivity so the slide
			// animation applies to that transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_coupon){			
			Intent intentCoupon = new Intent(mContext,CouponMyOrderActivity.class);
			intentCoupon.putExtra("cid", mCid);
			intentCoupon.putExtra("apid", mApid);
			startActivity(intentCoupon);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v.getId() == R.id.btn_coupon_info){
			Intent intentInfo = new Intent(mContext,CouponInfoActivity.class);
			intentInfo.putExtra("cid", mCid);
			intentInfo.putExtra("moid", mMoid);
			intentInfo.putExtra("apid", mApid);
			startActivity(intentInfo);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v.getId() == R.id.btn_coupon_favor){
			Intent intent = new Intent(mContext, CouponMyFavorActivity.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("moid", mMoid);
			intent.putExtra("apid", mApid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
