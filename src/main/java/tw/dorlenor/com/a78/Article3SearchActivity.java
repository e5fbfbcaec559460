/*
 * Opens a search result list for article topics, passing the "aid", "moid", "apid", "cid",
 * "clt_id" and "search" extras straight to the list view, and on each resume hands this activity
 * to ConnectionService.
 */
package tw.dorlenor.com.a78;

import android.content.Intent;
import android.os.Bundle;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.view.Type1Article3SearchListView;

public class Article3SearchActivity extends BaseActivity {

	/**
	 * These empty defaults are replaced by getStringExtra, which gives null for any extra the
	 * intent lacks.
	 */
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	private String search = "";

	private Type1Article3SearchListView mTopicListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		cid = mIntent.getStringExtra("cid");
		clt_id = mIntent.getStringExtra("clt_id");
		search = mIntent.getStringExtra("search");

		mTopicListView = new Type1Article3SearchListView(this, aid, moid, apid,
				cid, clt_id, search);

		setContentView(mTopicListView);

	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
