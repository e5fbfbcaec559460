/*
 * Shows a verification screen whose back and confirm buttons behave the same way: each sets
 * RESULT_OK with an empty intent, finishes, and slides out to the right.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class NormalVerifyActivity extends Activity {
	private RelativeLayout mBack, mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_verify);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mConfirm =  (RelativeLayout) findViewById(R.id.btn_confirm);
		// Because both handlers return RESULT_OK, the caller cannot tell from the result which
		// button was pressed.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
}
