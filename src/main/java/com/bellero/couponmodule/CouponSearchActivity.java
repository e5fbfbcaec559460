/*
 * Shows coupon search results page by page. onCreate reads the ids and the search text from the
 * intent, binds an adapter to mResultList and queues the first SearchEvent at offset "0". Each
 * refresh of the list queues another search starting at the current mStartCount. mHandler parses
 * each XML reply, appends the kept items and advances the offset. It turns refreshing off once a
 * reply holds fewer items than the server's page size. Tapping a row opens CouponDetailActivity
 * for that coupon's sg_id.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.SearchEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.SearchObject;
import com.bellero.couponmodule.view.RefreshableListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponSearchActivity extends BaseActivity {

	private Context mContext;
	private RelativeLayout mBtnBack;
	private RefreshableListView mSearchList;
	private String mSearchText;
	private CouponAdapter mSerchAdpter;
	/**
	 * The adapter keeps this same list reference, so items added by mHandler appear after
	 * notifyDataSetChanged.
	 */
	private List<SearchObject> mResultList = new ArrayList<SearchObject>();
	private String mMoid = "";
	private String mApid = "";
	private String mCid = "";
	/**
	 * The offset is held as a string and sent with every search. It starts at "0" and grows by the
	 * number of list elements in each reply, counting filtered ones too: "0" followed by a 10-item
	 * reply gives "10".
	 */
	private String mStartCount = "0";
	private TextView mNoResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_coupon_search_result);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mSearchList = (RefreshableListView) findViewById(R.id.search_list);
		mNoResult = (TextView) findViewById(R.id.no_result);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CouponSearchActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mCid = getIntent().getStringExtra("cid");
		mApid = getIntent().getStringExtra("apid");
		mMoid = getIntent().getStringExtra("moid");
		mSearchText = getIntent().getStringExtra("search");

		mSerchAdpter = new CouponAdapter(CouponSearchActivity.this, mResultList);
		mSearchList.setAdapter(mSerchAdpter);
		// Refreshing reuses the stored ids and search text with the current offset, so it fetches
		// the next page rather than restarting.
		mSearchList.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SearchEvent search = new SearchEvent(mContext, mMoid, mApid,
						mStartCount, mSearchText);
				search.setHandler(mHandler);
				ConnectionService.getInstance().addAction(search);
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CouponDetailActivity.class);
				// Passes only the ids and the tapped row's sg_id; CouponDetailActivity receives
				// them in a CouponObject.
				CouponObject coupon = new CouponObject();
				coupon.moid = mMoid;
				coupon.apid = mApid;
				coupon.cid = mCid;
				coupon.sg_id = mResultList.get(position).sg_id;
				intent.putExtra("coupon", coupon);
				startActivity(intent);
				CouponSearchActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		SearchEvent search = new SearchEvent(this, mMoid, mApid, mStartCount,
				mSearchText);
		search.setHandler(mHandler);
		ConnectionService.getInstance().addAction(search);
	}

	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(SearchEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document;
					document = builder
							.parse(new InputSource(
									new ByteArrayInputStream(
											((String) msg.obj)
													.getBytes("utf-8"))));
					Element root = document.getDocumentElement();

					NodeList searchList = root.getElementsByTagName("list");
					// The list is cleared only for the first page, so later pages append to it.
					if (mStartCount.equals("0")) {
						mResultList.clear();
					}
					if (searchList.getLength() > 0) {
						for (int i = 0; i < searchList.getLength(); i++) {
							SearchObject object = new SearchObject();
							object.setDatas(searchList.item(i).getChildNodes());
							// Drops items whose limit is "1" and count is "0". They are not shown
							// but still counted in the offset.
							if(!(object.limit.equals("1") && object.count.equals("0"))){
								mResultList.add(object);
							}
						}
						mSearchList.setVisibility(View.VISIBLE);
						mNoResult.setVisibility(View.GONE);
					} else if (mStartCount.equals("0")) {
						mSearchList.setVisibility(View.GONE);
						mNoResult.setVisibility(View.VISIBLE);
					}
					mSearchList.onRefreshComplete();
					int count = searchList.getLength();
					
					// If the page element is missing or not a number, page stays 0 and count <
					// page is never true, so refreshing stays enabled.
					int page = 0;
					try {
						page = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
					} catch (Exception e) {
					}

					// With page "10", a reply of 7 items disables further refreshes, while a reply
					// of 10 items keeps them enabled.
					if (count < page) {
						mSearchList.setRefreshable(false);
					} else {
						mSearchList.setRefreshable(true);
					}

					mStartCount = Integer.toString(Integer.valueOf(mStartCount)
							+ count);
					mSerchAdpter.notifyDataSetChanged();

				} catch (SAXException e) {
					e.printStackTrace();
					mSearchList.onRefreshComplete();
					if (mResultList.isEmpty()) {
						mSearchList.setVisibility(View.GONE);
						mNoResult.setVisibility(View.VISIBLE);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView store;
		TextView mode;
		TextView explain;
		ImageView img;
	}

	class CouponAdapter extends BaseAdapter {

		List<SearchObject> mList = new ArrayList<SearchObject>();
		Context mContext;
		LayoutInflater mInflater;

		public CouponAdapter(Context mContext, List<SearchObject> mList) {
			this.mContext = mContext;
			this.mList = mList;
			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns null and 0 from getItem and getItemId. Row clicks instead read mResultList by
		 * position.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a new row only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_coupon_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.coupon_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.coupon_title);
				holder.store = (TextView) convertView
						.findViewById(R.id.coupon_shop);
				holder.mode = (TextView) convertView
						.findViewById(R.id.coupon_type);
				holder.explain = (TextView) convertView
						.findViewById(R.id.coupon_discount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(this.mList.get(position).title);
			holder.store.setText(this.mList.get(position).store);
			holder.explain.setText(this.mList.get(position).explain);
			holder.mode.setText(this.mList.get(position).mode);
			// Picasso loads each row's icon into the recycled ImageView, so the image follows the
			// row's current position.
			Picasso.with(mContext).load(this.mList.get(position).icon)
					.into(holder.img);

			return convertView;
		}
	}
}
