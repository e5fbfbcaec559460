/*
 * Lists a module's articles by holding one Type1SearchListView at a time. show removes the current
 * list, builds a new one for the search text, applies the remembered title again, and points the
 * new list's search button back at this view. So each search rebuilds the list instead of
 * filtering it in place.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import tw.dorlenor.com.a78.R;

/**
 * A module's articles: a Type1SearchListView of all of them, replaced by one for the words typed
 * in its search box (an empty box lists all again).
 */
public class Type1ArticleListView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private String aid;
	private String moid;
	private String apid;
	private String mTitleText;
	private Type1SearchListView mList;

	public Type1ArticleListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		show(null);
	}

	public void setTitle(String title) {
		// The title is kept so that a list rebuilt by a later search gets the same title.
		mTitleText = title;
		mList.setTitle(title);
	}

	private void show(String searchText) {
		removeAllViews();
		mList = new Type1SearchListView(_context, aid, moid, apid, searchText);
		mList.setTitle(mTitleText);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		EditText search = (EditText) mList.findViewById(R.id.search_text);
		// The new list's box shows the text that was searched, or stays empty when all articles
		// are listed.
		search.setText(searchText);
		((Button) mList.findViewById(R.id.btn_search)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String text = ((EditText) mList.findViewById(R.id.search_text)).getText().toString().trim();
		// Blank text after trimming becomes null, which lists all articles.
		show(text.length() > 0 ? text : null);
	}
}
