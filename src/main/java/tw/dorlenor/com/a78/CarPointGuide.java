/*
 * Shows a static guide screen whose button closes it with a rightward slide animation.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.dorlenor.com.a78.connection.ConnectionService;

public class CarPointGuide extends BaseActivity {
	private Button mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_guide);
		mBack=(Button)findViewById(R.id.btn_ok);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// Points the connection service's error messages at this screen before the superclass
		// resume runs.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
