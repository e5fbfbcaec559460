/*
 * Base for the forum list screens; a subclass supplies the page request, the row texts and the row
 * tap action. The constructor inflates the layout and connects the back button and the list's
 * pull-up refresh to load. load asks pageEvent for a request and queues it on ConnectionService
 * with mHandler. The handler parses the XML reply, hands the root to onReply, appends one field
 * map per <list> element to mRows and advances start, and the adapter then draws mRows.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;

/**
 * What the forum's list views share: the title bar, a list that pages with pull-up (start and
 * <page>), rows of the reply's <list> elements (title above, info below) and the empty message.
 */
abstract class Article3ListView extends RelativeLayout implements View.OnClickListener {

	protected Context _context;
	protected TextView mTitle;
	protected Button mBack;
	protected LinearLayout mSearchLayout;
	protected RefreshListView mList;
	protected TextView mNoData;
	/**
	 * Offset of the next page as decimal text. It begins at "0" and grows by each reply's row
	 * count, so after two replies of 10 rows it reads "20"; pageEvent is meant to read it.
	 */
	protected String start = "0";
	/**
	 * Rows pile up across loads, and nothing in this class empties the list.
	 */
	protected List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private RowAdapter mAdapter;

	Article3ListView(Context context) {
		super(context);
		_context = context;
		LayoutInflater.from(context).inflate(R.layout.view_type1_article3_list, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mList = (RefreshListView) findViewById(R.id.article_list);
		mNoData = (TextView) findViewById(R.id.no_data);
		mAdapter = new RowAdapter();
		mList.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** The request of the page at start. */
	abstract ConnectionEvent pageEvent();

	/** The text of a row: its title and the line under it. */
	abstract String rowTitle(Map<String, String> row);

	abstract String rowInfo(Map<String, String> row);

	abstract void onRowClick(Map<String, String> row);

	/** What the reply holds besides its rows. */
	void onReply(Element root) {
	}

	/**
	 * The constructor does not call load; a subclass or its activity has to call it once for the
	 * first page, and after that pull-up calls it for each further page.
	 */
	protected void load() {
		ConnectionEvent event = pageEvent();
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Stopping the refresh indicator comes before the result check, so it also stops when
			// the request failed or the reply cannot be parsed.
			mList.onRefreshComplete();
			if (msg.what != ConnectionEvent.SUCCESS) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				onReply(root);
				// getElementsByTagName searches every depth, so nested <list> elements also become
				// rows. Each row maps child element names to their text, and a repeated name keeps
				// its last value.
				NodeList nodes = root.getElementsByTagName("list");
				for (int i = 0; i < nodes.getLength(); i++) {
					Map<String, String> row = new HashMap<String, String>();
					NodeList fields = nodes.item(i).getChildNodes();
					for (int j = 0; j < fields.getLength(); j++) {
						Node field = fields.item(j);
						if (field.getNodeType() == Node.ELEMENT_NODE) {
							row.put(field.getNodeName(), field.getTextContent());
						}
					}
					mRows.add(row);
				}
				int page = 0;
				NodeList pageNode = root.getElementsByTagName("page");
				if (pageNode.getLength() > 0) {
					page = Integer.parseInt(pageNode.item(0).getTextContent().trim());
				}
				// Pull-up stays on only when the reply states a page size and filled it. With
				// <page> 10, a reply of 10 rows allows another load and a reply of 7 rows stops
				// paging; with no <page> element the size is 0 and paging stops.
				mList.setRefreshable(page > 0 && nodes.getLength() >= page);
				start = Integer.toString(Integer.parseInt(start) + nodes.getLength());
				mNoData.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The back button finishes the hosting screen, so the context given to the constructor
		// must be an Activity.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	class RowAdapter extends BaseAdapter {

		public int getCount() {
			return mRows.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Views are reused, so the texts and the click listener are set again on every bind, and a
		 * tap always reports the row now shown.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_type1_article3_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_title)).setText(rowTitle(mRows.get(position)));
			((TextView) convertView.findViewById(R.id.item_info)).setText(rowInfo(mRows.get(position)));
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRowClick(mRows.get(position));
				}
			});
			return convertView;
		}
	}
}
