/*
 * Shows an album's pictures in a grid and fills it one page at a time. load queues an
 * ArticleContentEvent from the current start offset. The handler parses the XML reply, adds each
 * list item's picture and caption to two lists that grow together, refreshes the adapter and,
 * while replies come back full, calls load again from the new offset. The adapter reads only the
 * picture list, and a tapped cell hands both lists and its position to ImageActivity. Back and the
 * tap transition cast the context, so it must be an Activity.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.ImageActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.ArticleListContentObject;
import tw.dorlenor.com.a78.pic.PicImageView;

/**
 * An album's pictures in a grid (items of the module: icon is the picture, title its caption),
 * every page fetched in turn. A picture opens the gallery (ImageActivity) at that picture.
 */
public class Type1AlbumView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private String aid;
	private String moid;
	private String apid;
	/**
	 * Offset of the next page, kept as a decimal string and moved on by the number of items each
	 * reply brings; for example 0, then 20 after a 20-item reply.
	 */
	private String start = "0";

	private TextView mTitle;
	private Button mBack;
	private GridView mGrid;
	private AlbumAdapter mAdapter;
	/**
	 * mImages and mTitles get one entry each per item, so index i in one matches index i in the
	 * other and the grid position.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mTitles = new ArrayList<String>();

	public Type1AlbumView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		LayoutInflater.from(context).inflate(R.layout.view_type1_album, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mAdapter = new AlbumAdapter();
		mGrid.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_context, ImageActivity.class);
				// The gallery gets every picture loaded so far, with its caption, and opens at the
				// tapped one through index.
				intent.putStringArrayListExtra("image", mImages);
				intent.putStringArrayListExtra("title", mTitles);
				intent.putExtra("index", position);
				_context.startActivity(intent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// The first page is requested as soon as the view is built; every later page is requested
		// from the handler.
		load();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void load() {
		ArticleContentEvent event = new ArticleContentEvent(_context, aid, moid, apid, start, null);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Only a successful ArticleContentEvent reply is handled; a failure or any other event is
	 * ignored, and that also ends the chain of page requests.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ArticleContentEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList items = root.getElementsByTagName("list");
					for (int i = 0; i < items.getLength(); i++) {
						ArticleListContentObject picture = new ArticleListContentObject();
						picture.setModuleContentData(items.item(i).getChildNodes());
						mImages.add(picture.icon);
						// A missing caption becomes an empty string, so the caption list stays as
						// long as the picture list.
						mTitles.add(picture.title == null ? "" : picture.title);
					}
					mAdapter.notifyDataSetChanged();
					int page = 0;
					try {
						// The server's page size; when the tag is missing or not a number, page
						// stays 0, and then only an empty reply stops the fetching.
						page = Integer.valueOf(root.getElementsByTagName("page").item(0).getFirstChild().getNodeValue());
					} catch (Exception e) {
					}
					// For example, start 20 and a reply of 20 items gives start 40; with page 20
					// that reply is full and load runs again, while a reply of 12 stops it.
					start = Integer.toString(Integer.valueOf(start) + items.getLength());
					// A full page may have more after it.
					if (items.getLength() > 0 && items.getLength() >= page)
						load();
				} catch (Exception e) {
					// A reply that fails to parse is logged, and no further page is requested.
					e.printStackTrace();
				}
			}
		}
	};

	class AlbumAdapter extends BaseAdapter {
		public int getCount() {
			// The grid has one cell per picture loaded so far.
			return mImages.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled cell is reused when one is given, and only its picture is changed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_type1_album_item, null);
			((PicImageView) convertView.findViewById(R.id.album_pic)).setPic(mImages.get(position));
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		// Back closes the host Activity with the slide-right animation.
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
