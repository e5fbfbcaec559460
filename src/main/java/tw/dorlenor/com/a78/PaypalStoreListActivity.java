/*
 * Shows a paged, two-column list of store items fetched from the server, with a sliding cart
 * drawer and a popup message. onCreate queues two requests on the shared ConnectionService, one
 * for the cart message text and one for the first page of the list, and both replies come back
 * through mHttpHandler, which parses the XML and appends entries to mContentList. start_count
 * holds the offset of the next page: each list reply advances it by that reply's count, and the
 * list's refresh callback sends the same request with the current offset. StoreListAdapter reads
 * mContentList directly, two entries per row, and a tapped entry opens PaypalCommodityActivity
 * with that entry's ids. A login broadcast stores the account and syncs the drawer.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a78.connection.event.GetStoreListEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.StoreListObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.RefreshListView;
import tw.dorlenor.com.a78.view.ShoppingPaypalCertSlidingDrawer;

public class PaypalStoreListActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBack;
	private Button mMessage;
	private TextView mTitle;
	/**
	 * Ids read from the launching intent in onCreate and passed on unchanged to the list requests
	 * and the cart drawer; each is null if its extra is absent.
	 */
	private String aid, moid, apid, cid, cst_id;
	private String title;
	/**
	 * Popup text taken from the GetPaypalMsgEvent reply; it stays empty until that reply is
	 * parsed, so the dialog opened before then shows no text.
	 */
	private String mCart_Message = "";
	RefreshListView mylistview;
	/**
	 * Offset sent with every list request, kept as a string; it starts at "0" and grows by each
	 * reply's count, e.g. "0" then a reply with count 10 gives "10".
	 */
	String start_count = "0";
	ShoppingPaypalCertSlidingDrawer mShoppingCert;
	StoreListAdapter mStoreListAdapter;

	/**
	 * The receiver registered in onCreate is unregistered here, once per activity instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_shopping_cert);

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// On API 33 and above the flag variant is used to mark the receiver as not exported, so
		// broadcasts from other apps do not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		title = getIntent().getStringExtra("title");

		mTitle = (TextView) findViewById(R.id.album_title_name);
		mTitle.setText(title);

		// The window background is replaced asynchronously only when the layout data has an inside
		// image and it loads successfully; otherwise the theme background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside,
					new LoadCallback() {

						@Override
						public void result(int status, String id, Object object) {
							if (status == LOAD_SUCCESS) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) object);

								getWindow().setBackgroundDrawable(drawable);
							}
						}
					});
		}

		mylistview = (RefreshListView) findViewById(R.id.test_list);
		mylistview.setDivider(null);

		mBack = (Button) findViewById(R.id.btn_back);
		mMessage = (Button) findViewById(R.id.btn_share);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);

		mShoppingCert = (ShoppingPaypalCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mShoppingCert.setCID(moid, apid, cid);

		// The cart message request uses the global app id from Utility rather than the aid extra.
		GetPaypalMsgEvent mCartMessageEvent = new GetPaypalMsgEvent(this,
				Utility.getAID(), cid, moid, apid);
		mCartMessageEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mCartMessageEvent);

		// First page request, sent with start_count still "0"; its reply goes to mHttpHandler.
		GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(this, aid,
				moid, apid, cid, cst_id, start_count);
		mGetStoreListEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetStoreListEvent);

		mStoreListAdapter = new StoreListAdapter(this);
		mylistview.setAdapter(mStoreListAdapter);
		// Each refresh sends the current start_count, so the server's next page is appended to
		// mContentList rather than the list being reloaded from the start.
		mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(
						PaypalStoreListActivity.this, aid, moid, apid, cid,
						cst_id, start_count);
				mGetStoreListEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetStoreListEvent);
			}
		});
	}

	@Override
	protected void onRestart() {
		// With the login switch on the drawer is left as is here; mLoginReceiver syncs it when a
		// login broadcast arrives.
		if (Utility.getLoginSwitch()) {
			Utility.isTaiwan();
		} else {
			mShoppingCert.updateCert();
		}
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The share button does not share; it asks mShowHandler to open the cart message dialog. Back
	 * finishes with the same slide animation as the system back key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			mShowHandler.sendEmptyMessage(0);
			break;

		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}

	}

	/**
	 * Broadcasts without an account extra are ignored; with one, the account is saved, an info
	 * update carrying its card number is queued, and the drawer is synced.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context,
							Utility.getAID(), Utility.getWMID(),
							account.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(fbEvent);
					mShoppingCert.syncLCRM(context, true);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		// Rebinding rows here sets each title background back to order_item_bg in getView,
		// clearing the click color left from opening PaypalCommodityActivity.
		mStoreListAdapter.notifyDataSetChanged();
		mShoppingCert.updateView(this);

		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	/**
	 * All entries loaded so far, in reply order; this class only appends to it, so the row count
	 * grows with each page.
	 */
	ArrayList<StoreListObject> mContentList = new ArrayList<StoreListObject>();

	/**
	 * Replies are routed by the name of the event class that produced them; msg.obj holds the
	 * reply body as an XML string.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetStoreListEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();

					// Each list element becomes one StoreListObject built from its child nodes.
					NodeList items = root.getElementsByTagName("list");
					for (int i = 0; i < items.getLength(); ++i) {
						Element contentElement = (Element) items.item(i);
						StoreListObject contentObject = new StoreListObject();
						contentObject.setModuleContentData(contentElement
								.getChildNodes());
						mContentList.add(contentObject);
						BelleRoLog.e("count: " + items.getLength());
					}
					mylistview.onRefreshComplete();

					// count is the number of entries in this reply and page the page size; a short
					// reply means the last page, e.g. page 10 and count 4 turn refreshing off,
					// while count 10 keeps it on.
					int mCount = Integer.valueOf(((Element) root
							.getElementsByTagName("count").item(0))
							.getFirstChild().getNodeValue());

					int mPage = Integer.valueOf(((Element) root
							.getElementsByTagName("page").item(0))
							.getFirstChild().getNodeValue());
					if (mCount < mPage) {
						mylistview.setRefreshable(false);
					} else {
						mylistview.setRefreshable(true);
					}

					// Advances the offset by this reply's count, e.g. "10" plus 4 gives "14".
					int count = Integer.valueOf(start_count);
					start_count = Integer.toString(count + mCount);
					mStoreListAdapter.notifyDataSetChanged();

				} catch (SAXException e) {
					e.printStackTrace();
					mylistview.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = document.getDocumentElement();

					NodeList items = root.getElementsByTagName("message");

					BelleRoLog.e("in: ");
					// Only the text of the first message element is used; a reply without one
					// keeps the previous mCart_Message.
					if (items.getLength() > 0) {
						Element contentElement = (Element) items.item(0);
						BelleRoLog.e("message: "
								+ contentElement.getFirstChild().getNodeValue());
						mCart_Message = contentElement.getFirstChild()
								.getNodeValue();
					}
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

	/**
	 * Builds a new dialog on every message, whatever its what value; the text is mCart_Message as
	 * it stands when the dialog opens, and the close image dismisses it.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final RelativeLayout rl = new RelativeLayout(
					PaypalStoreListActivity.this);
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutInflater.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(PaypalStoreListActivity.this,
					R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			dialog.show();
			explain.setText(mCart_Message);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * Adapter over the outer mContentList; getItem and getItemId return null and 0, so row data is
	 * read from mContentList by position.
	 */
	class StoreListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public StoreListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		// each row shows two items
		@Override
		public int getCount() {
			// Rounds up so an odd last entry gets its own row, e.g. 5 entries give 5/2 + 5%2 = 2 +
			// 1 = 3 rows.
			int count = mContentList.size() / 2 + (mContentList.size() % 2);
			return count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled TextView is not treated as a row, so a fresh row is inflated; only
			// inflated rows carry a ViewHolder tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_storelist_list_item, null);
				holder = new ViewHolder();
				holder.item1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.item_module_name1);
				holder.price1 = (TextView) convertView
						.findViewById(R.id.item_module_price1);

				holder.item2 = (RelativeLayout) convertView
						.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon2);
				holder.title2 = (RelativeLayout) convertView
						.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.item_module_name2);
				holder.price2 = (TextView) convertView
						.findViewById(R.id.item_module_price2);
				holder.saleprice1 = (TextView) convertView
						.findViewById(R.id.commodity_module_sale_price1);
				holder.saleprice2 = (TextView) convertView
						.findViewById(R.id.commodity_module_sale_price2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row position maps to the left entry at twice its index and the right entry one
			// after, e.g. row 2 shows entries 4 and 5.
			final int pos = position * 2;
			final ViewHolder holder1 = holder;

			holder.content1.setText(mContentList.get(pos).title);
			// The icon is shown only for a non-empty name; INVISIBLE keeps its space so text stays
			// aligned.
			if (mContentList.get(pos).icon != null
					&& !mContentList.get(pos).icon.equals("")) {
				holder.img1.setVisibility(View.VISIBLE);
				holder.img1.setPic(mContentList.get(pos).icon);
			} else {
				holder.img1.setVisibility(View.INVISIBLE);
			}
			holder.price1.setText(mContentList.get(pos).old_price);
			holder.saleprice1.setText(mContentList.get(pos).price);
			// Reset on every bind because recycled rows may still hold the click color from an
			// earlier tap.
			holder.title1.setBackgroundResource(R.color.order_item_bg);

			// The entry is looked up by pos when tapped; aid comes from Utility, the other extras
			// from the entry.
			holder.item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder1.title1
							.setBackgroundResource(R.color.order_item_click_bg);
					Intent mIntent1 = new Intent(mContext,
							PaypalCommodityActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", mContentList.get(pos).moid);
					mIntent1.putExtra("apid", mContentList.get(pos).apid);
					mIntent1.putExtra("cid", mContentList.get(pos).cid);
					mIntent1.putExtra("cst_id", mContentList.get(pos).cst_id);
					mIntent1.putExtra("sg_id", mContentList.get(pos).sg_id);
					mIntent1.putExtra("title", mContentList.get(pos).title);
					mIntent1.putExtra("old_price",
							mContentList.get(pos).old_price);
					mContext.startActivity(mIntent1);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			final int pos_2 = (position * 2) + 1;
			// The right slot is filled only if that entry exists, e.g. with 5 entries row 2 has
			// pos_2 5, which is not below 5, so the slot is hidden while keeping its width.
			if (pos_2 < mContentList.size()) {
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(mContentList.get(pos_2).title);
				if (mContentList.get(pos_2).icon != null
						&& !mContentList.get(pos_2).icon.equals("")) {
					holder.img2.setVisibility(View.VISIBLE);
					holder.img2.setPic(mContentList.get(pos_2).icon);
				} else {
					holder.img2.setVisibility(View.INVISIBLE);
				}
				holder.price2.setText(mContentList.get(pos_2).old_price);
				holder.saleprice2.setText(mContentList.get(pos_2).price);
				holder.title2.setBackgroundResource(R.color.order_item_bg);

				holder.item2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder1.title2
								.setBackgroundResource(R.color.order_item_click_bg);
						Intent mIntent1 = new Intent(mContext,
								PaypalCommodityActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", mContentList.get(pos_2)
								.moid);
						mIntent1.putExtra("apid", mContentList.get(pos_2)
								.apid);
						mIntent1.putExtra("cid", mContentList.get(pos_2)
								.cid);
						mIntent1.putExtra("cst_id",
								mContentList.get(pos_2).cst_id);
						mIntent1.putExtra("sg_id",
								mContentList.get(pos_2).sg_id);
						mIntent1.putExtra("title",
								mContentList.get(pos_2).title);
						mIntent1.putExtra("old_price",
								mContentList.get(pos_2).old_price);
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			} else {
				holder.item2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Child views of both slots of one row, stored as the tag of each inflated row so recycled
	 * rows skip the lookups.
	 */
	class ViewHolder {
		PicImageView img1;
		TextView content1;
		TextView price1;

		PicImageView img2;
		TextView content2;
		TextView price2;
		RelativeLayout item1, item2;
		RelativeLayout title1, title2;
		TextView saleprice1;
		TextView saleprice2;
	}
}
