/*
 * Lets the user pick search options from a list, in single-choice or multiple-choice mode as given
 * by the "type" extra. onCreate copies each entry of Utility.getSearchList into new objects in
 * mContent, so taps do not touch the shared entries. Each row tap toggles isSelect according to
 * the mode, then redraws. Confirm writes mContent back with Utility.setSearchList and returns
 * RESULT_OK; back returns without writing. mHandler appends rows parsed from a
 * GetHouseSearchOneEvent reply.
 */
package tw.dorlenor.com.a78;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetHouseSearchOneEvent;
import tw.dorlenor.com.a78.object.HouseSearchTwoObject;
import tw.dorlenor.com.a78.tool.Utility;

public class HouseSearchTwoActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mList;
	private DetailAdapter mAdapter;
	private List<HouseSearchTwoObject> mContent = new ArrayList<HouseSearchTwoObject>();
	private Button mConfirm, mBack;
	private TextView mTitle;

	private int mSelectType;
	/**
	 * Index of the selected row in single-choice mode, or -1 when none is selected.
	 */
	private int mSingleSelect = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_level_two);

		// Copying field by field builds new objects, so toggling isSelect here leaves the shared
		// list's objects untouched until confirm.
		for (int i = 0; i < Utility.getSearchList().size(); i++) {
			HouseSearchTwoObject obj = new HouseSearchTwoObject();
			obj.husi_id = Utility.getSearchList().get(i).husi_id;
			obj.sys_id = Utility.getSearchList().get(i).sys_id;
			obj.set_value = Utility.getSearchList().get(i).set_value;
			obj.set_default = Utility.getSearchList().get(i).set_default;
			obj.isSelect = Utility.getSearchList().get(i).isSelect;
			mContent.add(obj);
		}
		// Type 1 is single choice and type 2 is multiple choice; 1 is the default when the extra
		// is absent.
		mSelectType = getIntent().getIntExtra("type", 1);

		mList = (ListView) findViewById(R.id.search_list);
		mConfirm = (Button) findViewById(R.id.confirm);
		mBack = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.shop_title);

		if (getIntent().getStringExtra("title") != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}
		mAdapter = new DetailAdapter(this);
		mConfirm.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mList.setAdapter(mAdapter);

		// In single mode, the first row already flagged becomes the tracked selection; any later
		// flagged rows are not tracked.
		if (mSelectType == 1) {
			for (int i = 0; i < mContent.size(); i++) {
				if (mContent.get(i).isSelect) {
					mSingleSelect = i;
					break;
				}
			}
		}
	}

	/**
	 * On a successful GetHouseSearchOneEvent reply, each "list" element is parsed into a new row
	 * and appended after the existing ones.
	 */
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetHouseSearchOneEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory mFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
						Document mDoc = mBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mEle = mDoc.getDocumentElement();
						NodeList mNodeList = mEle.getElementsByTagName("list");
						for (int i = 0; i < mNodeList.getLength(); i++) {
							Element mElement = (Element) mNodeList.item(i);
							HouseSearchTwoObject contentObject = new HouseSearchTwoObject();
							contentObject.setHouseSearchData(mElement
									.getChildNodes());
							mContent.add(contentObject);
						}
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
		};
	};

	class ViewHolder {
		TextView name;
		TextView value;
		ImageView select;
		RelativeLayout layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes without calling setSearchList, so the edits are discarded.
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.confirm:
			// The shared list is replaced with the edited copies, and RESULT_OK tells the caller
			// that the selection may have changed.
			Utility.setSearchList(mContent);
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	class DetailAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public DetailAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			final ViewHolder holder;
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_house_search_detail_two_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.detail_name);
				holder.value = (TextView) convertView
						.findViewById(R.id.detail_value);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.data_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check mark is set on every bind because recycled row views keep the previous
			// row's visibility.
			if (mContent.get(pos).isSelect) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}
			holder.name.setText(mContent.get(pos).set_value);
			// The listener is replaced on each bind so it captures this row's pos and holder, not
			// those of an earlier row that used the view.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (mSelectType) {
					case 1:
						// The check's isShown tells whether the tapped row is the current
						// selection. Example: with row 2 selected, tapping row 5 clears row 2 and
						// sets mSingleSelect to 5; tapping row 5 again clears it and resets to -1.
						if (mSingleSelect != -1) {
							if (holder.select.isShown()) {
								mContent.get(mSingleSelect).isSelect = false;
								mSingleSelect = -1;
							} else {
								mContent.get(mSingleSelect).isSelect = false;
								mSingleSelect = pos;
								mContent.get(pos).isSelect = true;
							}
						} else {
							mSingleSelect = pos;
							mContent.get(pos).isSelect = true;
						}
						break;
					case 2:
						// A row with husi_id "0" is exclusive. Selecting it clears every other
						// row, while selecting any other row clears the first "0" row. Example:
						// with "0" selected, tapping row 3 deselects "0" and selects row 3.
						if (mContent.get(pos).husi_id.equals("0")) {
							if (mContent.get(pos).isSelect) {
								mContent.get(pos).isSelect = false;
							} else {
								for (int i = 0; i < mContent.size(); i++) {
									mContent.get(i).isSelect = false;
								}
								mContent.get(pos).isSelect = true;
							}
						} else {
							for (int i = 0; i < mContent.size(); i++) {
								if (mContent.get(i).husi_id.equals("0")) {
									mContent.get(i).isSelect = false;
									break;
								}
							}
							if (mContent.get(pos).isSelect) {
								mContent.get(pos).isSelect = false;
							} else {
								mContent.get(pos).isSelect = true;
							}
						}
						break;
					}
					// Redrawing the whole list is needed because a tap can change other rows'
					// check marks as well as this one.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
