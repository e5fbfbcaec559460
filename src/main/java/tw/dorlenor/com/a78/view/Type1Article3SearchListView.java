package tw.dorlenor.com.a78.view;

import android.content.Context;

import tw.dorlenor.com.a78.R;

/** The forum topics that match a search text (of one category when clt_id is given). */
public class Type1Article3SearchListView extends Type1Article3TopicListView {

	public Type1Article3SearchListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String search) {
		super(context, aid, moid, apid, cid, clt_id, search);
		setTitle(context.getString(R.string.forum_search_title, search));
	}
}
