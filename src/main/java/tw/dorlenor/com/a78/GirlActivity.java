/*
 * Intro screen with a back button and a start button, both handled by one onClick that switches on
 * the view id.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The period diary before its first setting: a word on the diary and a start button that opens
 * GirlSettingActivity.
 */
public class GirlActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBack;
	private Button mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mStart = (Button) findViewById(R.id.btn_start);
		mBack.setOnClickListener(this);
		mStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// Start opens the setting screen and finishes this one, so back from the settings does
			// not return here.
			startActivity(new Intent(this, GirlSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.btn_back:
			// finish runs before overridePendingTransition so the exit slides to the right.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
