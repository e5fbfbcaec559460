/*
 * Lets the user pick password recovery by email or by phone. Both choices open GetPasswordActivity
 * with request code 1001 and a "mode" extra, 0 for email and 1 for phone. A RESULT_OK result from
 * that screen closes this one as well, and Back closes it with a bottom slide.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class SelectGetPWActivity extends Activity  implements View.OnClickListener{
	
	// 返回按鈕
	private RelativeLayout mBtnBack;
	
	private RelativeLayout mBtnEmail;
	
	private RelativeLayout mBtnPhone;
	
	
	
   	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.activity_select_getpw);
   		
   		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
   		mBtnEmail = (RelativeLayout)findViewById(R.id.btn_email);
   		mBtnPhone = (RelativeLayout)findViewById(R.id.btn_phone);
   		
   		mBtnBack.setOnClickListener(this);
   		mBtnEmail.setOnClickListener(this);
   		mBtnPhone.setOnClickListener(this);
   		
   	}
   	
   	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancel, leaves this menu open so the user can choose again.
		if(requestCode == 1001 && resultCode == RESULT_OK){
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			this.finish();
			this.overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		}else if(v.getId() == R.id.btn_email){
			Intent intent = new Intent(this, GetPasswordActivity.class);
			// The "mode" extra is 0 for the email path, compared with 1 for the phone path below.
			intent.putExtra("mode", 0);
			this.startActivityForResult(intent, 1001);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if(v.getId() == R.id.btn_phone){
			Intent intent = new Intent(this, GetPasswordActivity.class);
			intent.putExtra("mode", 1);
			this.startActivityForResult(intent, 1001);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		
	}
	
	
}
