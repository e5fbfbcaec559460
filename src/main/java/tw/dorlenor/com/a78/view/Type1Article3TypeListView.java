/*
 * Lists the forum module's categories through Article3ListView, with the search bar shown.
 * pageEvent sends the same GetArticle3TypeEvent whatever the offset. onReply keeps the module's
 * cid from the reply. That cid goes with each category tap to Article3TopicListActivity and with
 * each search to Article3SearchActivity, and these transitions cast the context, so it must be an
 * Activity.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tw.dorlenor.com.a78.Article3SearchActivity;
import tw.dorlenor.com.a78.Article3TopicListActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.GetArticle3TypeEvent;

/**
 * The forum module's categories; a category opens its topics, the search box searches them all.
 * The module's cid comes with the reply.
 */
public class Type1Article3TypeListView extends Article3ListView {

	private String aid, moid, apid, cid;
	private EditText mSearchText;

	public Type1Article3TypeListView(Context context, String aid, String moid, String apid) {
		super(context);
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		// The list's search bar is shown so categories can be searched from this screen.
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		((Button) findViewById(R.id.btn_search)).setOnClickListener(this);
		load();
	}

	@Override
	ConnectionEvent pageEvent() {
		// No start offset is passed, so each request asks for the whole category list.
		return new GetArticle3TypeEvent(_context, aid, moid, apid);
	}

	@Override
	void onReply(Element root) {
		NodeList node = root.getElementsByTagName("cid");
		if (node.getLength() > 0) {
			// Until a reply brings cid, the field stays null, and a tap or search made before then
			// passes null.
			cid = node.item(0).getTextContent();
		}
	}

	@Override
	String rowTitle(Map<String, String> row) {
		return row.get("title");
	}

	@Override
	String rowInfo(Map<String, String> row) {
		// Each row shows the category's topic count, taken from its count field.
		return _context.getString(R.string.forum_topic_count, row.get("count"));
	}

	@Override
	void onRowClick(Map<String, String> row) {
		Intent intent = new Intent(_context, Article3TopicListActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", cid);
		// clt_id picks the category, and title becomes the next screen's title.
		intent.putExtra("clt_id", row.get("clt_id"));
		intent.putExtra("title", row.get("title"));
		_context.startActivity(intent);
		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			String search = mSearchText.getText().toString().trim();
			// An empty box, after trimming, does nothing.
			if (search.length() == 0) {
				return;
			}
			Intent intent = new Intent(_context, Article3SearchActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("moid", moid);
			intent.putExtra("apid", apid);
			intent.putExtra("cid", cid);
			intent.putExtra("search", search);
			_context.startActivity(intent);
			((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			super.onClick(v);
		}
	}
}
