/*
 * Lists a forum category's topics one page at a time through Article3ListView, using
 * GetArticle3TopicEvent. Through the constructor that takes search, it lists instead the topics
 * that match a search text. Each row shows the title, and the author, date and reply count. A tap
 * opens Article3TopicCommentActivity for that topic.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import tw.dorlenor.com.a78.Article3TopicCommentActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.GetArticle3TopicEvent;

/** A forum category's topics, paged; a topic opens its comments. */
public class Type1Article3TopicListView extends Article3ListView {

	String aid, moid, apid, cid, clt_id, search;

	public Type1Article3TopicListView(Context context, String aid, String moid, String apid, String cid, String clt_id) {
		// A null search asks for the category's topics without a filter.
		this(context, aid, moid, apid, cid, clt_id, null);
	}

	Type1Article3TopicListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String search) {
		super(context);
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.search = search;
		// The fields are set before load, so pageEvent has them for the first request.
		load();
	}

	@Override
	ConnectionEvent pageEvent() {
		return new GetArticle3TopicEvent(_context, aid, moid, apid, cid, clt_id, start, search);
	}

	@Override
	String rowTitle(Map<String, String> row) {
		return row.get("title");
	}

	@Override
	String rowInfo(Map<String, String> row) {
		return _context.getString(R.string.forum_topic_info, row.get("name"), row.get("date"), row.get("reply_count"));
	}

	@Override
	void onRowClick(Map<String, String> row) {
		Intent intent = new Intent(_context, Article3TopicCommentActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", cid);
		// The row's cl_id names the topic; the module's ids are passed on unchanged.
		intent.putExtra("cl_id", row.get("cl_id"));
		_context.startActivity(intent);
		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
