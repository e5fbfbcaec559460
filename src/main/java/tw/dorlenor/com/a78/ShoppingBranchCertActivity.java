/*
 * Shows one branch's goods in a pull-to-refresh list that can switch between three layouts, with
 * dialogs for choosing a goods type, a sort order or an extra page. onCreate reads the branch ids
 * from the launching Intent and queues four ConnectionService requests. Every reply comes back to
 * mHttpHandler, which parses the XML and fills the shared lists mContentList, mGoodsTypes and
 * mSortTypes. The chosen type, subtype and sort are kept in mSelectType, mSelectSubType and
 * mSearchType. Together with the paging offset start_count, they feed every later goods request. A
 * login receiver, registered in onCreate and removed in onDestroy, keeps the sliding cart drawer
 * in step with the signed-in account.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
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
import tw.dorlenor.com.a78.connection.event.GetBranchGoodsTypeEvent;
import tw.dorlenor.com.a78.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a78.connection.event.GetSortEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchGoodsObject;
import tw.dorlenor.com.a78.object.BranchGoodsTypeObject;
import tw.dorlenor.com.a78.object.GoodsSortObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.BranchCertSlidingDrawer;
import tw.dorlenor.com.a78.view.RefreshListView;
import tw.dorlenor.com.a78.view.RefreshListView.OnRefreshListener;

/**
 * Header buttons use this activity as their click listener, and onClick tells them apart by view
 * id. Row clicks are handled by listeners that the adapters create below.
 */
public class ShoppingBranchCertActivity extends Activity implements OnClickListener {

	private RelativeLayout mBack, mGoodsType;
	private LinearLayout mSort;
	private ImageView mMore, mSearch, mType1, mType2, mType3;
	private TextView mTitle;
	private EditText mSearchEdit;
	private RefreshListView mylistviewType1, mylistviewType2, mylistviewType3;
	private BranchCertSlidingDrawer mShoppingCert;
	private GoodsTypeAdapter mGoodsTypeAdapter;
	private MoreAdapter mMoreAdapter;
	private SortAdapter mSortAdapter;
	private StoreListAdapter mStoreListAdapter;
	/**
	 * Says which level the type dialog shows: FIRST_TYPE for main categories, SECOND_TYPE for the
	 * subtypes of mSelectType. GoodsTypeAdapter and mTypeHandler both read it, so it must be set
	 * before mTypeHandler is sent a message.
	 */
	private int mTypeLevel = 0;
	/**
	 * The ids come from the launching Intent and are passed unchanged into every request and child
	 * Intent. mSelectType and mSelectSubType start at "0", the value the code treats as "all
	 * types". mSearchType holds the chosen sort id and is null until a sort is picked.
	 */
	private String aid, moid, apid, cid, cps_id, title, mSelectType = "0",
			mSelectSubType = "0", mSearchType = null;
	private String mSelectTypeName = "";
	private int mViewType = 0;
	/**
	 * Filled from the first "message" element of the cart-message reply. It is handed to detail
	 * pages as the "info" extra and shown in the HANDLER_INFO dialog, so before that reply arrives
	 * they get an empty string.
	 */
	private String mCart_Message = "";
	ImageView tmp;
	/**
	 * A single dialog is reused for the type, sort, more and info views. Each handler replaces its
	 * content view rather than creating a new Dialog.
	 */
	private Dialog typeDialog;
	/**
	 * The paging offset is kept as a string because it goes straight into GetBranchGoodsEvent. "0"
	 * means a fresh list: the next successful reply clears mContentList before appending. Each
	 * reply then adds its own count to the offset.
	 */
	private String start_count = "0";
	/**
	 * One goods list backs all three RefreshListViews through the same StoreListAdapter, so
	 * changing the layout never refetches data.
	 */
	private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
	private List<BranchGoodsTypeObject> mGoodsTypes = new ArrayList<BranchGoodsTypeObject>();
	/**
	 * Sort options are appended on each successful GetSortEvent reply and are never cleared.
	 */
	private List<GoodsSortObject> mSortTypes = new ArrayList<GoodsSortObject>();
	private boolean mIsMore = false, isSearch = false;
	/**
	 * Labels for the three MoreAdapter rows. Their index (0, 1, 2) is also the "type" extra sent
	 * to BranchGoodsMoreAcivity.
	 */
	private String[] mMoreString = new String[3];

	/**
	 * Values of msg.what for mShowHandler. Each one picks which content is placed in typeDialog.
	 */
	private final static int HANDLER_MORE_LIST = 0, HANDLER_INFO = 1,
			HANDLER_SORT_LIST = 2;
	private final static int FIRST_TYPE = 0, SECOND_TYPE = 1;
	/**
	 * Layout modes for StoreListAdapter: 1 is one item per row, 2 is two items per row (the
	 * default), 3 is one item per row with a different layout.
	 */
	private final static int SHOW_TYPE_1 = 0, SHOW_TYPE_2 = 1, SHOW_TYPE_3 = 2;

	/**
	 * Reacts to the login-completed broadcast. When it carries an account extra, it stores that
	 * account, queues an UpdateFBInfoEvent with the account's card number, and re-syncs the cart
	 * drawer count as a logged-in user. A null account is ignored.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context,
							Utility.getAID(), Utility.getWMID(),
							account.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(fbEvent);
					// The true argument matches the logged-in branch in onResume, so the drawer
					// syncs against the account that was just stored.
					mShoppingCert.syncCertCountLCRM(context, true);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_branch_cert);

		// Any missing extra comes back as null and is passed on as-is to the requests and child
		// Intents below.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		title = getIntent().getStringExtra("title");

		mMoreString[0] = getResources().getString(R.string.more_info);
		mMoreString[1] = getResources().getString(R.string.more_order);
		mMoreString[2] = getResources().getString(R.string.more_favor);

		// Created once here and reused by mShowHandler, mTypeHandler and the adapters' click
		// listeners.
		typeDialog = new Dialog(ShoppingBranchCertActivity.this,
				R.style.CustomDialogTheme);
		// The window background is replaced only when a layout image id exists. The load is
		// asynchronous, and only a LOAD_SUCCESS result changes the background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(ShoppingBranchCertActivity.this,
					Utility.getAPPLayoutData().inside, new LoadCallback() {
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
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// RECEIVER_NOT_EXPORTED is only available from API 33. On those versions it stops
		// broadcasts from other apps reaching the receiver; older versions use the overload
		// without flags.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mGoodsTypeAdapter = new GoodsTypeAdapter(
				ShoppingBranchCertActivity.this);
		mMoreAdapter = new MoreAdapter(ShoppingBranchCertActivity.this);
		mSortAdapter = new SortAdapter(ShoppingBranchCertActivity.this);

		mylistviewType1 = (RefreshListView) findViewById(R.id.test_list_type1);
		mylistviewType2 = (RefreshListView) findViewById(R.id.test_list_type2);
		mylistviewType3 = (RefreshListView) findViewById(R.id.test_list_type3);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);

		mylistviewType1.setDivider(null);
		mylistviewType2.setDivider(null);
		mylistviewType3.setDivider(null);

		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mGoodsType = (RelativeLayout) findViewById(R.id.btn_type);
		mSort = (LinearLayout) findViewById(R.id.btn_sort);
		mMore = (ImageView) findViewById(R.id.btn_more);
		mSearch = (ImageView) findViewById(R.id.btn_search);
		mType1 = (ImageView) findViewById(R.id.btn_type1);
		mType2 = (ImageView) findViewById(R.id.btn_type2);
		mType3 = (ImageView) findViewById(R.id.btn_type3);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mTitle.setText(title);

		mMore.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mGoodsType.setOnClickListener(this);
		mSort.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mType1.setOnClickListener(this);
		mType2.setOnClickListener(this);
		mType3.setOnClickListener(this);
		// Grid mode (SHOW_TYPE_2) is the starting layout. Its button is disabled to mark it as
		// current, and onClick keeps exactly one of the three buttons disabled.
		mType1.setEnabled(true);
		mType2.setEnabled(false);
		mType3.setEnabled(true);
		mViewType = SHOW_TYPE_2;

		// The drawer needs these ids before it can sync or show the cart.
		mShoppingCert = (BranchCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mShoppingCert.setCID(moid, apid, cid);

		// The cart-message, sort, goods-type and first goods-page requests are queued together,
		// and all report to mHttpHandler. The order they finish in does not matter, because each
		// reply fills its own field.
		GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(
				ShoppingBranchCertActivity.this, aid, apid, moid, cid);
		mGetCartMsgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCartMsgEvent);

		GetSortEvent mGetSortEvent = new GetSortEvent(
				ShoppingBranchCertActivity.this, aid, moid, apid, cid);
		mGetSortEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetSortEvent);

		GetBranchGoodsTypeEvent mGetTypeEvent = new GetBranchGoodsTypeEvent(
				ShoppingBranchCertActivity.this, aid, cps_id, cid);
		mGetTypeEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetTypeEvent);

		// The first page uses the defaults: type and subtype "0", offset "0" and a null sort.
		GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
				ShoppingBranchCertActivity.this, aid, moid, apid, cid, cps_id,
				"1", mSelectType, mSelectSubType, start_count, mSearchType,
				null);
		mGetBranchGoodsEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);

		mStoreListAdapter = new StoreListAdapter(
				ShoppingBranchCertActivity.this);
		// All three lists share one adapter, and setShowType decides which row layout it builds.
		// Only the list that matches the current mode is visible.
		mylistviewType1.setAdapter(mStoreListAdapter);
		mylistviewType2.setAdapter(mStoreListAdapter);
		mylistviewType3.setAdapter(mStoreListAdapter);

		mStoreListAdapter.setShowType(SHOW_TYPE_2);

		// A pull on any list re-requests goods with the current filters and the current
		// start_count. After one page of 20 items, start_count is "20", so the request asks for
		// items from offset 20. The reply is appended, because the list is cleared only when the
		// offset is "0".
		mylistviewType1.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
						ShoppingBranchCertActivity.this, aid, moid, apid, cid,
						cps_id, "1", mSelectType, mSelectSubType, start_count,
						mSearchType, null);
				mGetBranchGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
			}
		});
		mylistviewType2.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
						ShoppingBranchCertActivity.this, aid, moid, apid, cid,
						cps_id, "1", mSelectType, mSelectSubType, start_count,
						mSearchType, null);
				mGetBranchGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
			}
		});
		mylistviewType3.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
						ShoppingBranchCertActivity.this, aid, moid, apid, cid,
						cps_id, "1", mSelectType, mSelectSubType, start_count,
						mSearchType, null);
				mGetBranchGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
			}
		});

		// Runs the search only when the editor action id equals 2. The field is hidden and
		// cleared, the keyboard is closed, isSearch is reset, and the typed text is handed to
		// BranchSearchResultActivity. Returning false lets the default editor handling continue.
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == 2) {
					// The text is read before setText("") clears the field, or the search would be
					// empty.
					String search = v.getText().toString();
					mSearchEdit.setVisibility(View.GONE);
					mSearchEdit.setText("");
					mSearchEdit.clearFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),
							0);
					isSearch = false;

					Intent mIntent = new Intent(
							ShoppingBranchCertActivity.this,
							BranchSearchResultActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", moid);
					mIntent.putExtra("apid", apid);
					mIntent.putExtra("cid", cid);
					mIntent.putExtra("cps_id", cps_id);
					mIntent.putExtra("search", search);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				return false;
			}
		});
	}

	/**
	 * Routes each connection reply by comparing the event class name reported by getClassName with
	 * each known event class. Only SUCCESS replies are handled; any other what value is dropped.
	 * Each branch parses msg.obj, which is expected to be a String, as UTF-8 XML into a DOM. Parse
	 * and IO exceptions are only printed, so the list or field that reply would fill stays as it
	 * was.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element doc = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList nodeList = doc.getElementsByTagName("list");

					// A zero offset means the filter, sort or type changed, so the old items go.
					// With a non-zero offset the new items are appended to the current ones.
					if (start_count.equals("0") && !mContentList.isEmpty())
						mContentList.clear();

					// Every list jumps back to the top and ends its refresh spinner, whichever one
					// triggered the request.
					mylistviewType1.setSelection(0);
					mylistviewType2.setSelection(0);
					mylistviewType3.setSelection(0);

					mylistviewType1.onRefreshComplete();
					mylistviewType2.onRefreshComplete();
					mylistviewType3.onRefreshComplete();

					for (int i = 0; i < nodeList.getLength(); i++) {
						Element nodeListElement = (Element) nodeList.item(i);
						BranchGoodsObject mBranchGoodsObject = new BranchGoodsObject();
						mBranchGoodsObject.setGoodsData(nodeListElement
								.getChildNodes());
						mContentList.add(mBranchGoodsObject);

						BelleRoLog.e("count: " + nodeList.getLength());
					}

					int mCount = 0;
					int mPage = 0;

					// A missing count or page element leaves the value at 0. When both are 0 the
					// lists stay refreshable, because 0 < 0 is false.
					if ((doc.getElementsByTagName("count").getLength() > 0)) {
						mCount = Integer.valueOf(((Element) doc
								.getElementsByTagName("count").item(0))
								.getFirstChild().getNodeValue());
					}
					if ((doc.getElementsByTagName("page").getLength() > 0)) {
						mPage = Integer.valueOf(((Element) doc
								.getElementsByTagName("page").item(0))
								.getFirstChild().getNodeValue());
					}

					// If the server sent fewer items than a page holds, there is nothing more to
					// load, so pulling is turned off. For example, count 12 with page 20 disables
					// refresh, while count 20 with page 20 keeps it on.
					if (mCount < mPage) {
						mylistviewType1.setRefreshable(false);
						mylistviewType2.setRefreshable(false);
						mylistviewType3.setRefreshable(false);
					} else {
						mylistviewType1.setRefreshable(true);
						mylistviewType2.setRefreshable(true);
						mylistviewType3.setRefreshable(true);
					}

					// Moves the offset past the items just received. For example, "20" plus a
					// count of 12 gives "32", which the next refresh request sends.
					int count = Integer.valueOf(start_count);
					start_count = Integer.toString(count + mCount);
					// Notifying the one shared adapter updates whichever of the three lists is
					// visible.
					mStoreListAdapter.notifyDataSetChanged();

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(
					GetNewShopcartMsgEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element doc = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// Only the first "message" element is used. When there is none, mCart_Message
					// and the drawer's text keep their earlier values.
					NodeList nodeList = doc
							.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if (nodeList.getLength() > 0) {
						Element nodeListElement = (Element) nodeList.item(0);
						BelleRoLog.e("message: "
								+ nodeListElement.getFirstChild()
										.getNodeValue());
						mCart_Message = nodeListElement.getFirstChild()
								.getNodeValue();
						mShoppingCert.setCertMessage(mCart_Message);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg)
					.equals(GetSortEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element doc = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// Each "list" element becomes one sort option. They are appended, so a second
					// successful reply would add to the existing options.
					NodeList nodeList = doc.getElementsByTagName("list");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element nodeListElement = (Element) nodeList.item(i);
						GoodsSortObject mGoodsSortObject = new GoodsSortObject();
						mGoodsSortObject.setSortData(nodeListElement
								.getChildNodes());
						mSortTypes.add(mGoodsSortObject);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(
					GetBranchGoodsTypeEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element doc = builder.parse(
							new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					// Each "first" element becomes one main category. BranchGoodsTypeObject reads
					// it whole, subtypes included, and those subtypes are what the second dialog
					// level shows.
					NodeList nodeList = doc
							.getElementsByTagName("first");
					for (int i = 0; i < nodeList.getLength(); i++) {
						BranchGoodsTypeObject mBranchGoodsTypeObject = new BranchGoodsTypeObject();
						mBranchGoodsTypeObject
								.setGoodsData((Element) nodeList.item(i));
						mGoodsTypes.add(mBranchGoodsTypeObject);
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

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_type:
			// The type dialog always opens at the main-category level, even if a subtype was
			// chosen before.
			mTypeLevel = FIRST_TYPE;
			mTypeHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_sort:
			// Only the sort list is opened from here. mShowHandler dismisses any open dialog
			// before showing it.
			mShowHandler.sendEmptyMessage(HANDLER_SORT_LIST);
			break;
		case R.id.btn_back:
			// finish is followed by the same slide-right animation that onBackPressed uses.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_more:
			Intent more = new Intent(ShoppingBranchCertActivity.this,
					BranchMoreActivity.class);
			more.putExtra("moid", moid);
			more.putExtra("apid", apid);
			more.putExtra("cid", cid);
			more.putExtra("cps_id", cps_id);
			// The cart message goes along as "info". It stays empty if its reply has not arrived
			// yet.
			more.putExtra("info", mCart_Message);
			startActivity(more);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_search:
			// isSearch toggles the search field. The first press shows it, focuses it and forces
			// the keyboard up; the second hides it, clears it and dismisses the keyboard. The
			// editor-action listener resets the flag the same way after a search.
			if (!isSearch) {
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit,
						InputMethodManager.SHOW_FORCED);

			} else {
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch = false;
			}
			break;
		// Each layout button disables itself and enables the other two. It switches the shared
		// adapter's mode, refreshes it, and shows only the matching list. The items and offset are
		// kept, so no new request is made.
		case R.id.btn_type1:
			mType1.setEnabled(false);
			mType2.setEnabled(true);
			mType3.setEnabled(true);
			mViewType = SHOW_TYPE_1;
			mStoreListAdapter.setShowType(SHOW_TYPE_1);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.VISIBLE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.GONE);
			break;
		case R.id.btn_type2:
			mType1.setEnabled(true);
			mType2.setEnabled(false);
			mType3.setEnabled(true);
			mViewType = SHOW_TYPE_2;
			mStoreListAdapter.setShowType(SHOW_TYPE_2);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.VISIBLE);
			mylistviewType3.setVisibility(View.GONE);
			break;
		case R.id.btn_type3:
			mType1.setEnabled(true);
			mType2.setEnabled(true);
			mType3.setEnabled(false);
			mViewType = SHOW_TYPE_3;
			mStoreListAdapter.setShowType(SHOW_TYPE_3);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Syncs the cart drawer on each resume, passing whether an account is stored. This covers
		// a login or logout that happened in another screen.
		if (LCRMUtility.getUserAccount(this) != null) {
			mShoppingCert.syncCertCountLCRM(this, true);
		} else {
			mShoppingCert.syncCertCountLCRM(this, false);
		}
		// Hands this activity to ConnectionService as the context for its error messages, so
		// errors appear over whichever screen resumed last.
		ConnectionService.getInstance().setErrorMsg(
				ShoppingBranchCertActivity.this);
		super.onResume();
	}

	/**
	 * Caches the views of a one-item row, used by both SHOW_TYPE_1 and SHOW_TYPE_3.
	 */
	class ViewHolder {
		RelativeLayout item1;
		PicImageView img1;
		TextView content1, price1, saleprice1;
	}

	/**
	 * Caches both halves of a two-item grid row for SHOW_TYPE_2.
	 */
	class ViewHolder2 {
		RelativeLayout item1, item2;
		PicImageView img1, img2;
		LinearLayout title1, title2;
		TextView content1, content2, price1, price2, saleprice1, saleprice2;
	}

	/**
	 * Row cache shared by the type, sort and more dialogs. check is set only by GoodsTypeAdapter.
	 */
	class ViewHolderGoodsType {
		TextView content;
		ImageView check;
	}

	/**
	 * Builds goods rows from mContentList in the layout set by setShowType. The same instance
	 * serves all three RefreshListViews.
	 */
	class StoreListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = SHOW_TYPE_1;

		public StoreListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setShowType(int type) {
			showType = type;
		}

		@Override
		public int getCount() {
			int count = 0;
			switch (showType) {
			case SHOW_TYPE_1:
				count = mContentList.size();
				break;
			case SHOW_TYPE_2:
				// two goods per row
				count = mContentList.size() / 2 + mContentList.size() % 2;
				break;
			case SHOW_TYPE_3:
				count = mContentList.size();
				break;
			default:
				break;
			}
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
			// pos and pos_2 are final so the click listeners created below can capture them. The
			// listeners read mContentList when the click happens, not when the row is built.
			final int pos, pos_2;
			ViewHolder holder;
			ViewHolder2 holder2;
			switch (showType) {
			case SHOW_TYPE_1:
				pos = position;
				// A recycled view is reused only if its tag matches this mode's holder type.
				// Without that check, a row built for another layout could be cast to the wrong
				// holder after the mode changes.
				if ((convertView == null)
						|| !(convertView.getTag() instanceof ViewHolder)) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view1, null);
					holder = new ViewHolder();
					holder.item1 = (RelativeLayout) convertView
							.findViewById(R.id.item_module1);
					holder.img1 = (PicImageView) convertView
							.findViewById(R.id.shop_item_img);
					holder.content1 = (TextView) convertView
							.findViewById(R.id.item_module_name1);
					holder.price1 = (TextView) convertView
							.findViewById(R.id.item_price);
					holder.saleprice1 = (TextView) convertView
							.findViewById(R.id.item_new_module_price1);
					// The strike-through marks the old price. It is set once, when the row is
					// inflated, and recycled rows keep it.
					holder.price1.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// A null or empty icon hides the image with GONE, so the text takes its space.
				if ((mContentList.get(position).icon != null)
						&& (!mContentList.get(position).icon.equals(""))) {
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(position).icon);
				} else {
					holder.img1.setVisibility(View.GONE);
				}

				holder.content1.setText(mContentList.get(position).title);
				holder.price1.setText(mContentList.get(position).old_price);
				holder.saleprice1.setText(mContentList.get(position).price);

				// The whole row is clickable in this mode. It opens DrinkReserveActivity when
				// Utility.getTicketSwitch() returns 3, and BranchGoodsInfoActivity otherwise,
				// passing the item's ids, icon and the cart message.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent1;
						if (Utility.getTicketSwitch() != 3) {
							mIntent1 = new Intent(mContext,
									BranchGoodsInfoActivity.class);
						} else {
							mIntent1 = new Intent(mContext,
									DrinkReserveActivity.class);
						}
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", mContentList.get(pos).moid);
						mIntent1.putExtra("apid", mContentList.get(pos).apid);
						mIntent1.putExtra("cid", mContentList.get(pos).cid);
						mIntent1.putExtra("cps_id", mContentList.get(pos).cps_id);
						mIntent1.putExtra("sg_id", mContentList.get(pos).sg_id);
						mIntent1.putExtra("icon", mContentList.get(pos).icon);
						mIntent1.putExtra("info", mCart_Message);
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

				break;
			case SHOW_TYPE_2:
				if ((convertView == null)
						|| !(convertView.getTag() instanceof ViewHolder2)) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view2,
							null);
					holder2 = new ViewHolder2();
					holder2.item1 = (RelativeLayout) convertView
							.findViewById(R.id.type2_item_module1);
					holder2.img1 = (PicImageView) convertView
							.findViewById(R.id.type2_item_module_icon1);
					holder2.title1 = (LinearLayout) convertView
							.findViewById(R.id.type2_item_module_title_1);
					holder2.content1 = (TextView) convertView
							.findViewById(R.id.type2_item_module_name1);
					holder2.price1 = (TextView) convertView
							.findViewById(R.id.type2_item_module_price1);
					holder2.item2 = (RelativeLayout) convertView
							.findViewById(R.id.type2_item_module2);
					holder2.img2 = (PicImageView) convertView
							.findViewById(R.id.type2_item_module_icon2);
					holder2.title2 = (LinearLayout) convertView
							.findViewById(R.id.type2_item_module_title_2);
					holder2.content2 = (TextView) convertView
							.findViewById(R.id.type2_item_module_name2);
					holder2.price2 = (TextView) convertView
							.findViewById(R.id.type2_item_module_price2);
					holder2.saleprice1 = (TextView) convertView
							.findViewById(R.id.type2_commodity_module_sale_price1);
					holder2.saleprice2 = (TextView) convertView
							.findViewById(R.id.type2_commodity_module_sale_price2);
					holder2.price1.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}

				// Row position maps to two list indexes. Row 2 uses items 4 and 5.
				pos = position * 2;
				holder2.content1.setText(mContentList.get(pos).title);
				if ((mContentList.get(pos).icon != null)
						&& (!mContentList.get(pos).icon.equals(""))) {
					holder2.img1.setVisibility(View.VISIBLE);
					holder2.img1.setPic(mContentList.get(pos).icon);
				} else {
					// INVISIBLE rather than GONE keeps the cell's size, so the two halves of a row
					// stay aligned.
					holder2.img1.setVisibility(View.INVISIBLE);
				}

				holder2.price1.setText(mContentList.get(pos).old_price);
				holder2.saleprice1.setText(mContentList.get(pos).price);

				holder2.item1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent1;
						if (Utility.getTicketSwitch() != 3) {
							mIntent1 = new Intent(mContext,
									BranchGoodsInfoActivity.class);
						} else {
							mIntent1 = new Intent(mContext,
									DrinkReserveActivity.class);
						}
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", mContentList.get(pos).moid);
						mIntent1.putExtra("apid", mContentList.get(pos).apid);
						mIntent1.putExtra("cid", mContentList.get(pos).cid);
						mIntent1.putExtra("cps_id", mContentList.get(pos).cps_id);
						mIntent1.putExtra("sg_id", mContentList.get(pos).sg_id);
						mIntent1.putExtra("icon", mContentList.get(pos).icon);
						mIntent1.putExtra("info", mCart_Message);
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

				// The second cell exists only while pos_2 is within the list. With 5 items, row 2
				// gives pos_2 = 5, which is not below 5, so the right cell is hidden and gets no
				// new click listener.
				pos_2 = position * 2 + 1;
				if (pos_2 < mContentList.size()) {
					holder2.item2.setVisibility(View.VISIBLE);
					holder2.content2.setText(mContentList.get(pos_2).title);
					if ((mContentList.get(pos_2).icon != null)
							&& (!mContentList.get(pos_2).icon.equals(""))) {
						holder2.img2.setVisibility(View.VISIBLE);
						holder2.img2.setPic(mContentList.get(pos_2).icon);
					} else {
						holder2.img2.setVisibility(View.INVISIBLE);
					}
					holder2.price2.setText(mContentList.get(pos_2).old_price);
					holder2.saleprice2.setText(mContentList.get(pos_2).price);
					// The right cell's strike-through is set on every bind, while the left one is
					// set only at inflation.
					holder2.price2.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);

					holder2.item2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent1;
							if (Utility.getTicketSwitch() != 3) {
								mIntent1 = new Intent(mContext,
										BranchGoodsInfoActivity.class);
							} else {
								mIntent1 = new Intent(mContext,
										DrinkReserveActivity.class);
							}
							mIntent1.putExtra("aid", Utility.getAID());
							mIntent1.putExtra("moid",
									mContentList.get(pos_2).moid);
							mIntent1.putExtra("apid",
									mContentList.get(pos_2).apid);
							mIntent1.putExtra("cid",
									mContentList.get(pos_2).cid);
							mIntent1.putExtra("cps_id",
									mContentList.get(pos_2).cps_id);
							mIntent1.putExtra("sg_id",
									mContentList.get(pos_2).sg_id);
							mIntent1.putExtra("icon",
									mContentList.get(pos_2).icon);
							mIntent1.putExtra("info", mCart_Message);
							mContext.startActivity(mIntent1);
							((Activity) mContext).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					holder2.item2.setVisibility(View.INVISIBLE);
				}
				break;
			case SHOW_TYPE_3:
				// Same binding as SHOW_TYPE_1 but with a different layout. Here the click listener
				// is attached to item1 rather than to the whole row.
				pos = position;
				if ((convertView == null)
						|| !(convertView.getTag() instanceof ViewHolder)) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view3, null);
					holder = new ViewHolder();
					holder.item1 = (RelativeLayout) convertView
							.findViewById(R.id.item_module1);
					holder.img1 = (PicImageView) convertView
							.findViewById(R.id.shop_item_img);
					holder.content1 = (TextView) convertView
							.findViewById(R.id.item_module_name1);
					holder.price1 = (TextView) convertView
							.findViewById(R.id.item_price);
					holder.saleprice1 = (TextView) convertView
							.findViewById(R.id.item_new_module_price1);
					holder.price1.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if ((mContentList.get(position).icon != null)
						&& (!mContentList.get(position).icon.equals(""))) {
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(position).icon);
				} else {
					holder.img1.setVisibility(View.GONE);
				}

				holder.content1.setText(mContentList.get(position).title);
				holder.price1.setText(mContentList.get(position).old_price);
				holder.saleprice1.setText(mContentList.get(position).price);

				holder.item1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent1;
						if (Utility.getTicketSwitch() != 3) {
							mIntent1 = new Intent(mContext,
									BranchGoodsInfoActivity.class);
						} else {
							mIntent1 = new Intent(mContext,
									DrinkReserveActivity.class);
						}
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", mContentList.get(pos).moid);
						mIntent1.putExtra("apid", mContentList.get(pos).apid);
						mIntent1.putExtra("cid", mContentList.get(pos).cid);
						mIntent1.putExtra("cps_id", mContentList.get(pos).cps_id);
						mIntent1.putExtra("sg_id", mContentList.get(pos).sg_id);
						mIntent1.putExtra("icon", mContentList.get(pos).icon);
						mIntent1.putExtra("info", mCart_Message);
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * Lists the three mMoreString labels. A tap closes the shared dialog and opens
	 * BranchGoodsMoreAcivity with that row's title and type index.
	 */
	class MoreAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public MoreAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mMoreString.length;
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
			final int pos;
			ViewHolderGoodsType holder;
			pos = position;
			// A recycled view is reused only when it is a TextView; any other view is replaced by
			// a freshly inflated row.
			if ((convertView == null) || !(convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_branch_more_item, null);
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) convertView.getTag();
			}
			holder.content.setText(mMoreString[position]);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (typeDialog.isShowing()) {
						typeDialog.dismiss();
					}
					Intent mIntent1 = new Intent(mContext,
							BranchGoodsMoreAcivity.class);
					// Only row 0 (the info page) also gets the cart message as "info". Rows 1 and
					// 2 send just their title and type.
					switch (pos) {
					case 0:
						mIntent1.putExtra("title", getResources().getString(
								R.string.more_info));
						mIntent1.putExtra("type", 0);
						mIntent1.putExtra("info", mCart_Message);
						break;
					case 1:
						mIntent1.putExtra("title", getResources().getString(
								R.string.more_order));
						mIntent1.putExtra("type", 1);
						break;
					case 2:
						mIntent1.putExtra("title", getResources().getString(
								R.string.more_favor));
						mIntent1.putExtra("type", 2);
						break;
					default:
						break;
					}
					mIntent1.putExtra("moid", moid);
					mIntent1.putExtra("apid", apid);
					mIntent1.putExtra("cid", cid);
					mIntent1.putExtra("cps_id", cps_id);
					mContext.startActivity(mIntent1);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}

	}

	/**
	 * Lists the sort options loaded into mSortTypes. A tap closes the dialog and requests the
	 * first page again with the chosen sort id.
	 */
	class SortAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public SortAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mSortTypes.size();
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
			final int pos;
			ViewHolderGoodsType holder;
			pos = position;
			if ((convertView == null) || !(convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) convertView.getTag();
			}
			holder.content.setText(mSortTypes.get(position).go_name);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (typeDialog.isShowing()) {
						typeDialog.dismiss();
					}
					// Resetting the offset to "0" makes the reply replace the list instead of
					// appending to it. The current type and subtype filters are kept.
					start_count = "0";
					mSearchType = mSortTypes.get(pos).go_id;
					GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
							ShoppingBranchCertActivity.this, aid, moid, apid,
							cid, cps_id, "1", mSelectType, mSelectSubType,
							start_count, mSearchType, null);
					mGetBranchGoodsEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(
							mGetBranchGoodsEvent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Serves both levels of the type dialog from mTypeLevel. In FIRST_TYPE it reads dataList, and
	 * in SECOND_TYPE it reads subList. mTypeHandler fills both before attaching the adapter.
	 */
	class GoodsTypeAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<BranchGoodsTypeObject> dataList;
		List<BranchGoodsTypeObject.SubType> subList;

		public void setData(List<BranchGoodsTypeObject> data) {
			dataList = data;
		}

		public void setSubData(List<BranchGoodsTypeObject.SubType> sub) {
			subList = sub;
		}

		public GoodsTypeAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			int i = 0;
			switch (mTypeLevel) {
			case FIRST_TYPE:
				// There is no null check here, unlike the subList branch. dataList must be set
				// with setData first, which mTypeHandler does before attaching the adapter at this
				// level.
				i = dataList.size();
				break;
			case SECOND_TYPE:
				if (subList != null) {
					i = subList.size();
				}
				break;
			default:
				break;
			}
			return i;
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
			ViewHolderGoodsType holder;
			final int pos;
			pos = position;
			if ((convertView == null) || !(convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_type_name);
				holder.check = (ImageView) convertView
						.findViewById(R.id.select_check);
				// The check mark is hidden on every bind and shown again only for the row matching
				// the current selection. Without that, recycled rows would keep a stale mark.
				holder.check.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) convertView.getTag();
				holder.check.setVisibility(View.GONE);
			}

			switch (mTypeLevel) {
			case FIRST_TYPE:
				holder.content.setText(dataList.get(position).name);
				if (mSelectType.equals(dataList.get(position).cst_id))
					holder.check.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A main category with cst_id "0" means all goods. It resets type and
						// subtype to "0", requests from offset "0" and closes the dialog. Any
						// other category is remembered and the dialog is rebuilt one level down.
						if (dataList.get(pos).cst_id.equals("0")) {
							start_count = "0";
							mSelectType = "0";
							mSelectSubType = "0";
							GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(
									ShoppingBranchCertActivity.this, aid, moid,
									apid, cid, cps_id, "1", mSelectType,
									mSelectSubType, "0", mSearchType, null);
							mGetBranchGoodsEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(
									mGetBranchGoodsEvent);
							if (typeDialog.isShowing()) {
								typeDialog.dismiss();
							}
						} else {
							mTypeLevel = SECOND_TYPE;
							mSelectType = dataList.get(pos).cst_id;
							mSelectTypeName = dataList.get(pos).name;
							// mTypeLevel is already SECOND_TYPE, so mTypeHandler fills the same
							// open dialog with this category's subtypes instead of opening a new
							// one.
							mTypeHandler.sendEmptyMessage(0);
						}
					}
				});
				break;
			case SECOND_TYPE:
				holder.content.setText(subList.get(position).name);
				if (mSelectSubType.equals(subList.get(position).sec_id))
					holder.check.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A subtype tap keeps the chosen main type, resets the offset so the reply
						// replaces the list, requests goods, and closes the dialog.
						start_count = "0";
						mSelectSubType = subList.get(pos).sec_id;
						GetBranchGoodsEvent getGoodsEvent = new GetBranchGoodsEvent(
								mContext, aid, moid, apid, cid, cps_id, "1",
								mSelectType, mSelectSubType, "0", mSearchType,
								null);
						getGoodsEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(
								getGoodsEvent);
						if (typeDialog.isShowing()) {
							typeDialog.dismiss();
						}
					}
				});
				break;

			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Puts one of three views into the shared dialog, chosen by msg.what, after first closing
	 * whatever it showed. Each time it inflates a fresh layout into a new RelativeLayout.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (typeDialog.isShowing())
				typeDialog.dismiss();
			switch (msg.what) {
			case HANDLER_MORE_LIST:
				RelativeLayout rlMore = new RelativeLayout(
						ShoppingBranchCertActivity.this);
				LayoutInflater mInflaterMore = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflaterMore.inflate(R.layout.view_branch_dialog, rlMore,
						true);
				ListView list = (ListView) rlMore.findViewById(R.id.branch_list);
				typeDialog.setContentView(rlMore, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				typeDialog.show();
				// The adapter is attached after show. It only needs to be set before the list is
				// drawn, so the order does not change what appears.
				list.setAdapter(mMoreAdapter);
				break;
			case HANDLER_INFO:

				RelativeLayout rl = new RelativeLayout(
						ShoppingBranchCertActivity.this);
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflater.inflate(R.layout.view_booking_explain, rl, true);
				TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
				ImageView close = (ImageView) rl.findViewById(R.id.close);
				typeDialog.setContentView(rl, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				typeDialog.show();
				// Shows mCart_Message. It is empty if the cart-message reply has not arrived.
				explain.setText(mCart_Message);
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						typeDialog.dismiss();
					}
				});
				break;
			case HANDLER_SORT_LIST:
				RelativeLayout rlSort = new RelativeLayout(
						ShoppingBranchCertActivity.this);
				LayoutInflater mInflaterSort = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflaterSort.inflate(R.layout.view_branch_dialog, rlSort,
						true);
				ListView listSort = (ListView) rlSort
						.findViewById(R.id.branch_list);
				typeDialog.setContentView(rlSort, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				typeDialog.show();
				listSort.setAdapter(mSortAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the type dialog for the current mTypeLevel. Because it only shows the dialog when
	 * it is not already visible, a move from the first to the second level swaps the content in
	 * place.
	 */
	Handler mTypeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(
					ShoppingBranchCertActivity.this);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.view_branch_cert_dialog, rl, true);
			ListView list = (ListView) rl.findViewById(R.id.dialog_type_list);
			TextView subType = (TextView) rl.findViewById(R.id.dialog_title);
			switch (mTypeLevel) {
			case FIRST_TYPE:
				mGoodsTypeAdapter.setData(mGoodsTypes);
				mGoodsTypeAdapter.notifyDataSetChanged();
				list.setAdapter(mGoodsTypeAdapter);
				break;
			case SECOND_TYPE:
				// Looks up the main category chosen in the first level. If no cst_id matches
				// mSelectType, the title stays unset and the list gets no adapter, so the dialog
				// opens empty.
				for (int i = 0; i < mGoodsTypes.size(); i++) {
					if (mGoodsTypes.get(i).cst_id.equals(mSelectType)) {
						subType.setText(mSelectTypeName);
						mGoodsTypeAdapter.setSubData(mGoodsTypes.get(i).subList);
						mGoodsTypeAdapter.notifyDataSetChanged();
						list.setAdapter(mGoodsTypeAdapter);
						break;
					}
				}
				break;
			default:
				break;
			}

			typeDialog.setContentView(rl, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// When called from a first-level tap the dialog is already showing. Calling show again
			// is skipped, and setContentView has already replaced its content.
			if (!typeDialog.isShowing()) {
				typeDialog.show();
			}
		};
	};

	@Override
	public void onStart() {
		super.onStart();
		// Sends an analytics screen view on each start. It sets the screen name field (&cd) and an
		// aid field, plus the card number as userId when an account is stored.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M022-2");
		if (LCRMUtility.getUserAccount(this) != null) {
			easyTracker.set("userId",
					LCRMUtility.getUserAccount(this).card_num);
		}
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
	}
}
