/*
 * Lists a branch's goods that match a search text, fetched in pages through GetBranchGoodsEvent.
 * mStartCount is the offset of the next page: "0" for the first request, and each successful reply
 * appends its rows to mResultList and moves the offset on by their count. The list's refresh
 * callback calls search again at the current offset, and a row opens that goods' detail screen
 * with its ids.
 */
package tw.dorlenor.com.a78;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBranchGoodsEvent;
import tw.dorlenor.com.a78.object.BranchGoodsObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;
import tw.dorlenor.com.a78.view.RefreshListView.OnRefreshListener;

/**
 * The goods of a branch that match the search typed on its goods list, paged; a row opens the
 * goods' detail (the reservation screen when the ticket switch is 3).
 */
public class BranchSearchResultActivity extends BaseActivity {

	private Context mContext;
	private RefreshListView mSearchList;
	private TextView mNoResult;
	private GoodsAdapter mAdapter;
	private List<BranchGoodsObject> mResultList = new ArrayList<BranchGoodsObject>();
	/**
	 * Ids and text from the caller's intent, sent unchanged with each request; mSearchText is also
	 * shown as the title.
	 */
	private String aid, moid, apid, cid, cps_id, mSearchText;
	/**
	 * Offset of the next page as a decimal string; while it is "0" the next reply replaces the
	 * rows instead of appending.
	 */
	private String mStartCount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_branch_search_result);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		mSearchText = getIntent().getStringExtra("search");

		((TextView) findViewById(R.id.shop_title)).setText(mSearchText);
		mSearchList = (RefreshListView) findViewById(R.id.search_list);
		mNoResult = (TextView) findViewById(R.id.no_result);
		((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mAdapter = new GoodsAdapter();
		mSearchList.setAdapter(mAdapter);
		// The refresh does not reset mStartCount, so it fetches the rows after those already
		// shown.
		mSearchList.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				search();
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Positions whose item is not a goods row are skipped, so a click there does
				// nothing.
				if (item instanceof BranchGoodsObject) {
					open((BranchGoodsObject) item);
				}
			}
		});
		search();
	}

	private void search() {
		// Only mStartCount changes between pages; the other arguments, including the fixed "1",
		// "0", "0" and the null, stay the same.
		GetBranchGoodsEvent event = new GetBranchGoodsEvent(mContext, aid, moid, apid, cid, cps_id,
				"1", "0", "0", mStartCount, null, mSearchText);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	private void open(BranchGoodsObject goods) {
		// The ticket switch picks the screen: 3 opens DrinkReserveActivity, any other value
		// BranchGoodsInfoActivity.
		Intent intent = new Intent(mContext, Utility.getTicketSwitch() != 3
				? BranchGoodsInfoActivity.class : DrinkReserveActivity.class);
		// aid comes from Utility, not from this screen's own aid extra; the other ids come from
		// the chosen row.
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", goods.moid);
		intent.putExtra("apid", goods.apid);
		intent.putExtra("cid", goods.cid);
		intent.putExtra("cps_id", goods.cps_id);
		intent.putExtra("sg_id", goods.sg_id);
		intent.putExtra("icon", goods.icon);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A failed reply or one from another event only ends the refresh animation; rows and
			// offset stay as they were.
			if (!getClassName(msg).equals(GetBranchGoodsEvent.class.getName()) || msg.what != ConnectionEvent.SUCCESS) {
				mSearchList.onRefreshComplete();
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList list = root.getElementsByTagName("list");
				// Offset "0" marks the first page, so old rows are dropped before the new ones are
				// added.
				if (mStartCount.equals("0")) {
					mResultList.clear();
				}
				for (int i = 0; i < list.getLength(); i++) {
					BranchGoodsObject goods = new BranchGoodsObject();
					goods.setGoodsData(list.item(i).getChildNodes());
					mResultList.add(goods);
				}
				// page stays 0 when <page> is missing or empty.
				int page = 0;
				NodeList pages = root.getElementsByTagName("page");
				if (pages.getLength() > 0 && pages.item(0).getFirstChild() != null) {
					page = Integer.valueOf(pages.item(0).getFirstChild().getNodeValue());
				}
				mSearchList.onRefreshComplete();
				// More pages are offered only when this reply was non-empty and had at least page
				// rows: with page 10, a reply of 10 rows keeps refresh on, a reply of 7 turns it
				// off.
				mSearchList.setRefreshable(list.getLength() >= page && list.getLength() > 0);
				// From "10", a reply of 7 rows gives "17".
				mStartCount = Integer.toString(Integer.valueOf(mStartCount) + list.getLength());
				// The empty notice shows only when no rows are held at all, not when a later page
				// comes back empty.
				mNoResult.setVisibility(mResultList.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (SAXException e) {
				e.printStackTrace();
				mSearchList.onRefreshComplete();
			} catch (IOException e) {
				e.printStackTrace();
				mSearchList.onRefreshComplete();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				mSearchList.onRefreshComplete();
			}
		}
	};

	/**
	 * Adapter over mResultList; a row's position is also its id.
	 */
	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The strikethrough on the old price is set once, when a row view is created;
				// recycled views keep it.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_shop_item_view1, null);
				((TextView) convertView.findViewById(R.id.item_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			BranchGoodsObject goods = mResultList.get(position);
			PicImageView img = (PicImageView) convertView.findViewById(R.id.shop_item_img);
			// Rows with an empty icon hide the picture; icon must not be null here, since equals
			// is called on it.
			img.setVisibility(goods.icon.equals("") ? View.GONE : View.VISIBLE);
			if (!goods.icon.equals("")) {
				img.setPic(goods.icon);
			}
			((TextView) convertView.findViewById(R.id.item_module_name1)).setText(goods.title);
			((TextView) convertView.findViewById(R.id.item_price)).setText(goods.old_price);
			((TextView) convertView.findViewById(R.id.item_new_module_price1)).setText(goods.price);
			return convertView;
		}
	}
}
