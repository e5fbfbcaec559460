/*
 * Runs one screen in two modes chosen by whether the intent carries cst_id. Without it,
 * GetShoppingTypeEvent loads the module's categories, and the first category's cid becomes the
 * shop's cid for the cart. With it, GetPaypalStoreListEvent loads goods page by page, and the
 * list's refresh gesture asks for the next page. Every reply comes back through mHttpHandler,
 * which parses the XML and tells replies apart by the event class that sent them. setCart must run
 * once cid is known: it binds the drawer and requests the cart notice, which the share button
 * shows in a dialog through mShowHandler.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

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
import tw.dorlenor.com.a78.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetPaypalStoreListEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetShoppingTypeEvent;
import tw.dorlenor.com.a78.object.ShoppingTypeObject;
import tw.dorlenor.com.a78.object.StoreListObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;
import tw.dorlenor.com.a78.view.ShoppingCertSlidingDrawer;

/**
 * The shop of a cart module (main menu, module 14): started with aid, moid, apid and title it
 * lists the module's categories; a category opens this screen again with its cid and cst_id,
 * which lists that category's goods page by page. A goods opens CommodityActivity. The cart
 * drawer is on both, once the shop's cid is known. The card cart is ShoppingCardCartActivity.
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All five ids come from the intent; cid is replaced by the first category's cid when the
	 * category list arrives, and a null cst_id selects category mode throughout this class,
	 * including the adapter.
	 */
	private String aid, moid, apid, cid, cst_id;
	private String title;
	/**
	 * Cart notice text; it stays empty until a cart info reply with a non-empty message tag
	 * arrives, so the share dialog can show an empty text before then.
	 */
	private String mCart_Message = "";
	/**
	 * Offset of the next goods page, kept as a string for the request; each goods reply adds its
	 * row count, so "0" becomes "10" after a reply of ten rows, and the next request starts there.
	 */
	String start_count = "0";
	RefreshListView mListView;
	ShoppingCertSlidingDrawer mShoppingCert;
	ShoppingAdapter mAdapter;
	/**
	 * Set by setCart; onRestart refreshes the guest cart only once this is true, because the
	 * drawer has no cid before then.
	 */
	boolean isReady_CID = false;

	ArrayList<ShoppingTypeObject> mTypeList = new ArrayList<ShoppingTypeObject>();
	ArrayList<StoreListObject> mGoodsList = new ArrayList<StoreListObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cert);

		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		title = getIntent().getStringExtra("title");

		((TextView) findViewById(R.id.album_title_name)).setText(title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		// The window background comes from the app layout's inside image, loaded asynchronously; a
		// failed load leaves the default background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {

				@Override
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						getWindow().setBackgroundDrawable(drawable);
					}
				}
			});
		}

		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mListView = (RefreshListView) findViewById(R.id.shopping_list);
		mListView.setDivider(null);
		mAdapter = new ShoppingAdapter(this);
		mListView.setAdapter(mAdapter);

		// Category mode has no paging, so pull-to-refresh is off; goods mode already has cid from
		// the intent, so the cart is bound before the first page loads.
		if (cst_id == null) {
			// the module's categories
			mListView.setRefreshable(false);
			GetShoppingTypeEvent mTypeEvent = new GetShoppingTypeEvent(this, aid, moid, apid);
			mTypeEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mTypeEvent);
		} else {
			setCart();
			getGoods();
			// A refresh requests the page at start_count, and the reply is appended to mGoodsList,
			// so the list grows instead of reloading from the top.
			mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					getGoods();
				}
			});
		}
	}

	/**
	 * Requests one goods page of the category starting at start_count; mHttpHandler appends the
	 * reply and advances start_count.
	 */
	void getGoods() {
		GetPaypalStoreListEvent mGoodsEvent = new GetPaypalStoreListEvent(this, aid, moid, apid,
				cid, cst_id, start_count);
		mGoodsEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGoodsEvent);
	}

	/**
	 * The shop's cid is known: the drawer loads its cart (locked for a guest in login mode) and
	 * the shop's notice is fetched.
	 */
	void setCart() {
		isReady_CID = true;
		mShoppingCert.setCID(moid, apid, cid);
		if (Utility.getLoginSwitch() && LCRMUtility.getUserAccount(this) == null) {
			mShoppingCert.syncLCRM(this, false);
		}
		// isCashFlow picks the card cart's notice request over the ordinary cart's; both use the
		// app-wide aid from Utility, not the intent's aid, and their replies are handled by the
		// same branch.
		if (Utility.isCashFlow()) {
			GetCashShoppingCartInfoEvent mCartMessageEvent = new GetCashShoppingCartInfoEvent(this,
					Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		} else {
			GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(this,
					Utility.getAID(), cid, moid, apid);
			mCartMessageEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mCartMessageEvent);
		}
	}

	@Override
	protected void onResume() {
		// Registers this screen so request failures show their reconnect dialog here while it is
		// in front.
		ConnectionService.getInstance().setErrorMsg(this);
		// In login mode the drawer redraws from the login state on every resume.
		if (Utility.getLoginSwitch()) {
			mShoppingCert.updateView(this);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// back from a goods: the guest cart may have changed
		if (!Utility.getLoginSwitch() && isReady_CID) {
			mShoppingCert.updateCert();
		}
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
		case R.id.btn_share:
			// The share button shows the cart notice dialog by sending an empty message to
			// mShowHandler.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back:
			finish();
			// Same exit animation as onBackPressed, so both ways out look alike.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Anything but SUCCESS is dropped, so a failed request leaves the lists and notice as
			// they were.
			if (msg.what != ConnectionEvent.SUCCESS) {
				return;
			}
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// The reply string is parsed as UTF-8 XML; each branch below reads its own tags
				// from the root element.
				Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
						.getBytes("utf-8")))).getDocumentElement();

				if (getClassName(msg).equals(GetShoppingTypeEvent.class.getName())) {
					NodeList items = root.getElementsByTagName("list");
					for (int i = 0; i < items.getLength(); i++) {
						ShoppingTypeObject contentObject = new ShoppingTypeObject();
						contentObject.setModuleContentData(items.item(i).getChildNodes());
						mTypeList.add(contentObject);
					}
					mAdapter.notifyDataSetChanged();
					// An empty category list leaves cid unset, so no cart is bound on this screen.
					if (mTypeList.size() > 0) {
						cid = mTypeList.get(0).cid;
						setCart();
					}
				} else if (getClassName(msg).equals(GetPaypalStoreListEvent.class.getName())) {
					NodeList items = root.getElementsByTagName("list");
					for (int i = 0; i < items.getLength(); i++) {
						StoreListObject contentObject = new StoreListObject();
						contentObject.setModuleContentData(items.item(i).getChildNodes());
						mGoodsList.add(contentObject);
					}
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();

					// While count is at least page, refresh stays on: count 10 with page 10 keeps
					// paging, count 7 with page 10 ends it.
					int mCount = Integer.valueOf(root.getElementsByTagName("count").item(0)
							.getFirstChild().getNodeValue());
					int mPage = Integer.valueOf(root.getElementsByTagName("page").item(0)
							.getFirstChild().getNodeValue());
					mListView.setRefreshable(mCount >= mPage);
					start_count = Integer.toString(Integer.valueOf(start_count) + mCount);
				} else if (getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())
						|| getClassName(msg).equals(GetCashShoppingCartInfoEvent.class.getName())) {
					NodeList items = root.getElementsByTagName("message");
					// A message tag with no text node is skipped, keeping the previous notice.
					if (items.getLength() > 0 && items.item(0).getFirstChild() != null) {
						mCart_Message = items.item(0).getFirstChild().getNodeValue();
						// Only the card cart puts the notice into the drawer; both kinds keep it
						// for the share dialog.
						if (Utility.isCashFlow()) {
							mShoppingCert.setCertMessage(mCart_Message);
						}
					}
				}
			} catch (SAXException e) {
				// Parse failures are printed and the reply is dropped, leaving the lists
				// unchanged.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
	};

	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new dialog is built on each share press from view_booking_explain and fills the
			// screen.
			RelativeLayout rl = new RelativeLayout(ShoppingCartActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(ShoppingCartActivity.this, R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.show();
			// The text is set after show() and reads mCart_Message at press time, so a notice that
			// arrived late still appears.
			explain.setText(mCart_Message);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};

	/** Category rows, or goods rows once a category is open. */
	class ShoppingAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ShoppingAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the mode: categories when cst_id is null, goods otherwise.
			return cst_id == null ? mTypeList.size() : mGoodsList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A TextView passed in is not reused; a fresh row is inflated and gets its ViewHolder
			// as tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_shopping_list_item, null);
				holder = new ViewHolder();
				holder.icon = (PicImageView) convertView.findViewById(R.id.shopping_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.shopping_item_title);
				holder.price = (TextView) convertView.findViewById(R.id.shopping_item_price);
				holder.salePrice = (TextView) convertView.findViewById(R.id.shopping_item_sale_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Category rows open this same class again, so a card cart shop stays a card cart;
			// goods rows change the target to CommodityActivity below.
			final Intent intent = new Intent(mContext, ShoppingCartActivity.this.getClass());
			String icon;
			if (cst_id == null) {
				ShoppingTypeObject type = mTypeList.get(position);
				icon = type.icon;
				holder.title.setText(type.title);
				// A category row shows its goods count followed by the shop_items string, and no
				// sale price.
				holder.price.setText(type.sum + mContext.getString(R.string.shop_items));
				holder.salePrice.setText("");
				intent.putExtra("aid", aid);
				intent.putExtra("moid", moid);
				intent.putExtra("apid", apid);
				intent.putExtra("cid", type.cid);
				intent.putExtra("cst_id", type.cst_id);
				intent.putExtra("title", type.title);
			} else {
				StoreListObject goods = mGoodsList.get(position);
				icon = goods.icon;
				holder.title.setText(goods.title);
				// A goods row shows old_price in the price field and price in the sale field.
				holder.price.setText(goods.old_price);
				holder.salePrice.setText(goods.price);
				intent.setClass(mContext, CommodityActivity.class);
				// Goods are opened with the app-wide aid from Utility, not the aid from this
				// screen's intent.
				intent.putExtra("aid", Utility.getAID());
				intent.putExtra("moid", moid);
				intent.putExtra("apid", apid);
				intent.putExtra("cid", goods.cid);
				intent.putExtra("cst_id", goods.cst_id);
				intent.putExtra("sg_id", goods.sg_id);
				intent.putExtra("title", goods.title);
			}
			// A null or empty icon hides the image but keeps its space, since an INVISIBLE view
			// still takes part in layout.
			if (icon != null && !icon.equals("")) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setPic(icon);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}

			// The intent is built on each bind, so a click opens the item currently shown in this
			// row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(R.color.order_item_click_bg);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached child views of a row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		PicImageView icon;
		TextView title;
		TextView price;
		TextView salePrice;
	}
}
