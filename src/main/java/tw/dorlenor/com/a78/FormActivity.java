/*
 * Shows a Type1FormView built from the aid, moid and apid intent extras, with the title extra as
 * its heading, and sends an analytics screen view each time the activity starts.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.view.Type1FormView;

public class FormActivity extends BaseActivity {
	
	private Type1FormView mFormView; 
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra yields null, which replaces the empty-string default.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		mFormView = new Type1FormView(FormActivity.this,aid,moid,apid);
		mFormView.setTitle(title);
		setContentView(mFormView);
	}
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(FormActivity.this);
		super.onResume();
	}
	@Override
    public void onStart() {
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(this);
        // The screen is tagged "M012" with aid "78"; the user id is set only when LCRMUtility
        // returns an account.
        tracker.set("&cd",  "M012");
        if(LCRMUtility.getUserAccount(FormActivity.this)!=null){
	        tracker.set("userId",  LCRMUtility.getUserAccount(FormActivity.this).card_num);
        }
        tracker.set("aid", "78");
        tracker.send(MapBuilder.createAppView().build());
	}
}
