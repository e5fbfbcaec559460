/*
 * Fetches the module's links once with GetRecoLinkEvent when the view is built. mHandler parses
 * the XML reply's list elements into mLinks, and LinkAdapter draws them as title rows with an
 * optional icon. Tapping a row with a non-empty reco_link starts WebViewActivity with the link and
 * its title. The back button finishes the host Activity.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.WebViewActivity;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetRecoLinkEvent;
import tw.dorlenor.com.a78.object.RecoLinkObject;
import tw.dorlenor.com.a78.pic.PicImageView;

/**
 * The module's recommended links (icon and title); a link opens in WebViewActivity.
 */
public class Type1RecoLinkListView extends RelativeLayout implements View.OnClickListener {

	private Context _context;

	private TextView mTitle;
	private Button mBack;
	private ListView mListView;
	private LinkAdapter mAdapter;
	/**
	 * Filled only by mHandler; a list position maps directly to an index here.
	 */
	private List<RecoLinkObject> mLinks = new ArrayList<RecoLinkObject>();

	public Type1RecoLinkListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		LayoutInflater.from(context).inflate(R.layout.view_type1_reco_link_list, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mListView = (ListView) findViewById(R.id.reco_link_list);
		mAdapter = new LinkAdapter();
		mListView.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecoLinkObject link = mLinks.get(position);
				// Rows with no link do nothing when tapped.
				if (link.reco_link != null && !link.reco_link.equals("")) {
					Intent intent = new Intent(_context, WebViewActivity.class);
					intent.putExtra("url", link.reco_link);
					intent.putExtra("title", link.reco_title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
			}
		});

		// aid, moid and apid are used only for this one request and are not stored.
		GetRecoLinkEvent event = new GetRecoLinkEvent(_context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetRecoLinkEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList items = root.getElementsByTagName("list");
					// Rows are appended without clearing, so each reply adds to the rows already
					// shown.
					for (int i = 0; i < items.getLength(); i++) {
						RecoLinkObject link = new RecoLinkObject();
						link.setRecoLinkData(items.item(i).getChildNodes());
						mLinks.add(link);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if parsing failed partway, so rows added before the error are still
				// shown.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	class LinkAdapter extends BaseAdapter {
		public int getCount() {
			return mLinks.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; the title and icon are set again below, so no
			// stale data carries over.
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_type1_article_list_item, null);
			RecoLinkObject link = mLinks.get(position);
			((TextView) convertView.findViewById(R.id.item_module_name)).setText(link.reco_title);
			PicImageView icon = (PicImageView) convertView.findViewById(R.id.item_module_icon);
			if (link.icon != null && !link.icon.equals("")) {
				icon.setVisibility(View.VISIBLE);
				icon.setPic(link.icon);
			} else {
				// INVISIBLE instead of GONE keeps the icon's space, so titles line up whether or
				// not a row has an icon.
				icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button uses this listener; it closes the Activity with a slide to the
		// right.
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
