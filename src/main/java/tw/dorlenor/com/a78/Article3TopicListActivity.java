/*
 * Shows the topic list of one article class, passing the "aid", "moid", "apid", "cid" and "clt_id"
 * extras to the list view and "title" to its header. On each resume it hands this activity to
 * ConnectionService.
 */
package tw.dorlenor.com.a78;

import android.content.Intent;
import android.os.Bundle;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.view.Type1Article3TopicListView;

public class Article3TopicListActivity extends BaseActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	private String title = "";

	private Type1Article3TopicListView mTopicListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		cid = mIntent.getStringExtra("cid");
		clt_id = mIntent.getStringExtra("clt_id");
		title = mIntent.getStringExtra("title");
		
		mTopicListView= new Type1Article3TopicListView(this, aid, moid, apid, cid, clt_id);
		// A missing "title" extra reaches setTitle as null, because getStringExtra replaces the
		// empty default.
		mTopicListView.setTitle(title);

		setContentView(mTopicListView);

	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
