/*
 * Shows an app's modules as a two-column tappable list over a background picture fetched from the
 * server, and opens the matching screen when a cell is tapped. The view queues network events on
 * the ConnectionService singleton, and every reply comes back through the single mHandler, which
 * tells replies apart by the event class name and parses the XML body. The module-list reply fills
 * moduleList, which ModuleAdapter reads two entries per row. Some taps start an activity at once;
 * others queue a further event and leave their data in fields (webIndex, the cart_* strings) for
 * the handler to read when the reply arrives. The hosting Context must be an Activity, because
 * many paths cast it to call overridePendingTransition.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.couponmodule.CouponActivity;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

import tw.dorlenor.com.a78.AlbumActivity;
import tw.dorlenor.com.a78.Article3TypeListActivity;
import tw.dorlenor.com.a78.ArticleActivity;
import tw.dorlenor.com.a78.ArticleListActivity;
import tw.dorlenor.com.a78.BookingMainActivity;
import tw.dorlenor.com.a78.CarLoginActivity;
import tw.dorlenor.com.a78.FormActivity;
import tw.dorlenor.com.a78.GirlActivity;
import tw.dorlenor.com.a78.GirlDiaryActivity;
import tw.dorlenor.com.a78.HospitalActivity;
import tw.dorlenor.com.a78.HouseActivity;
import tw.dorlenor.com.a78.MapListActivity;
import tw.dorlenor.com.a78.MapViewActivity;
import tw.dorlenor.com.a78.MessageListActivity;
import tw.dorlenor.com.a78.NewShoppingCartActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.RecoLinkActivity;
import tw.dorlenor.com.a78.ShoppingBranchCertActivity;
import tw.dorlenor.com.a78.ShoppingCardCartActivity;
import tw.dorlenor.com.a78.ShoppingCartActivity;
import tw.dorlenor.com.a78.WebViewActivity;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ClientModuleEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBackgroundEvent;
import tw.dorlenor.com.a78.connection.event.GetFaceBookEvent;
import tw.dorlenor.com.a78.connection.event.GetMapEvent;
import tw.dorlenor.com.a78.connection.event.GetShareEvent;
import tw.dorlenor.com.a78.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a78.connection.event.GetTelEvent;
import tw.dorlenor.com.a78.connection.event.GetUrlEvent;
import tw.dorlenor.com.a78.connection.event.GetYoutubeEvent;
import tw.dorlenor.com.a78.object.MapObject;
import tw.dorlenor.com.a78.object.ModuleObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.qrcode.CameraTestActivity;
import tw.dorlenor.com.a78.tool.GirlUtility;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

/**
 * 清單型主頁面-模組
 */
public class Type4MainView extends RelativeLayout {
	/**
	 * Set from the constructor argument. It is cast to Activity wherever a screen transition is
	 * applied, so this view has to be created with an Activity context.
	 */
	Context _context;

	TextView text;
	ListView mModuleList;

	/**
	 * Created in init before the module request is queued, so the handler can always call
	 * notifyDataSetChanged on it.
	 */
	ModuleAdapter mAdapter;
	/**
	 * Filled only by the ClientModuleEvent branch of mHandler. Both the adapter and the web-link
	 * handlers index into it, so its order decides which title goes with which cell.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();

	/**
	 * Passed to the background, module-list and switch requests. The other requests read the id
	 * from Utility.getAID() instead.
	 */
	String aid, pid;

	/**
	 * Written when a module 14 cell is tapped and read only when the GetSwitchEvent reply with
	 * selector 1 arrives, so the values always belong to the most recent such tap.
	 */
	String cart_apid = "", cart_moid = "", cart_title = "";
	/**
	 * Same pattern for module 20: stored on tap, then read by the switch reply with selector 2.
	 */
	String card_cart_apid = "", card_cart_moid = "", card_cart_title = "";
	/**
	 * Module 22 data, read by the switch reply with selector 3. cart_show_branch picks that
	 * reply's target screen and starts as "0" until a module 22 tap overwrites it.
	 */
	String paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";
	String cart_show_branch = "0", cart_branch_id = "", cart_show_cid = "";
	/**
	 * Kept across replies. A switch reply with no name or switch element leaves the value from the
	 * previous reply in place, and mSwitch starts as "", which the handler treats the same as any
	 * value other than "1".
	 */
	String mName = "", mSwitch = "";

	/**
	 * Both constructors store aid and pid before calling init, because init sends requests that
	 * use them straight away.
	 */
	public Type4MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	public Type4MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Field initializers run before a constructor body, so mHandler and moduleList already exist
	 * when init attaches the handler and queues the two requests.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this RelativeLayout
		// and the findViewById below can find module_list.
		layoutInflater.inflate(R.layout.view_type4_main, this, true);

		// 取背景圖
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		// The reply is handled in the GetBackgroundEvent branch of mHandler, which replaces this
		// view's background when an image loads.
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);

		mModuleList = (ListView) findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);
		// 取模組
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		// The reply to this request is the only place moduleList gets filled. Until it arrives,
		// getCount returns 0 and the list is empty.
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);

		mModuleList.setAdapter(mAdapter);
		// Removing the divider lets rows sit directly against each other. A cache color hint of 0
		// (transparent) lets the view's background picture stay visible while the list scrolls.
		mModuleList.setDivider(null);
		mModuleList.setCacheColorHint(0);
	}

	/** Opens the coupon module at pos (module 28), from either menu column. */
	private void openCoupon(int pos) {
		// 優惠券
		Intent mIntent28 = new Intent(_context,
				CouponActivity.class);
		// The coupon screen gets the app's sign-interface setting as "type", plus the module's
		// title, moid, apid and cid taken from the tapped entry.
		mIntent28.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
		mIntent28.putExtra("title", moduleList.get(pos).title);
		mIntent28.putExtra("aid", Utility.getAID());
		mIntent28.putExtra("moid", moduleList.get(pos).moid);
		mIntent28.putExtra("apid", moduleList.get(pos).apid);
		mIntent28.putExtra("cid", moduleList.get(pos).cid);
		
		// Host, AID and WMID are copied into the coupon library's own Utility before the screen
		// starts, since that library reads them from there and not from this app's Utility.
		com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
		com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
		com.bellero.couponmodule.tool.Utility.setWMID(Utility.getWMID());
		
		// Uses the same slide-left transition as the other module screens, which requires _context
		// to be an Activity.
		_context.startActivity(mIntent28);
		((Activity) _context).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	/** Opens the member library (module 29), from either menu column. */
	private void openMember() {
		// 會員登入
		if (LCRMUtility.getUserAccount(_context) != null) {
			// Both branches choose the target the same way: app_sign_interface equal to "1"
			// selects IndexActivity, and any other value selects ModeLoginActivity.
			Intent mIntent29 = null;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				// 原方案
				mIntent29 = new Intent(_context, IndexActivity.class);
			} else {
				// 新方案
				mIntent29 = new Intent(_context, ModeLoginActivity.class);
			}
			// A stored account means the user is logged in, so isIndex is false and the screen
			// opens in member mode.
			mIntent29.putExtra("isIndex", false);
			mIntent29.putExtra("isMember", true);
			_context.startActivity(mIntent29);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
		} else {
			// With no stored account, a login prompt toast is shown first. The same screen then
			// opens with isIndex true.
			Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
			Intent mIntent29 = null;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				// 原方案
				mIntent29 = new Intent(_context, IndexActivity.class);
			} else {
				// 新方案
				mIntent29 = new Intent(_context, ModeLoginActivity.class);
			}
			mIntent29.putExtra("isIndex", true);
			mIntent29.putExtra("isMember", true);
			_context.startActivity(mIntent29);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
		}
	}

	/**
	 * Packs moduleList two entries per row. Row n shows entries 2n and 2n+1, and each cell gets
	 * its own click listener; ListView item clicks are not used.
	 */
	class ModuleAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// This is size divided by two, rounded up. For 5 modules, 5/2 + 5%2 = 2 + 1 = 3 rows,
			// and the last row has only a left cell. For 0 modules it is 0.
			int count = moduleList.size() / 2 + moduleList.size() % 2;

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every item and 0 for every id. Nothing here asks the list for items
			// or ids, since taps go to the per-cell listeners set in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// A recycled TextView has neither the two-cell layout nor a ViewHolder tag, so it is
			// thrown away and a fresh row is inflated, the same as when there is nothing to
			// recycle.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type4_list_item_new, null);
				holder = new ViewHolder();

				holder.item1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView
						.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView)  convertView
						.findViewById(R.id.item_module_name1);
				
				holder.item2 = (RelativeLayout) convertView
						.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView) convertView
						.findViewById(R.id.item_module_icon2);
				holder.title2 = (RelativeLayout)  convertView
						.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView)  convertView
						.findViewById(R.id.item_module_name2);
				
				// The holder is stored as the tag so that a later bind of this recycled row can
				// skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Left cell index. For row 2 this is entry 4, and the right cell is pos_2 = 5. Because
			// getCount rounds up, pos is always a valid index.
			final int pos = position * 2;
			holder.content1.setText(moduleList.get(pos).title);
			// setPic is skipped when the icon is null or empty. A recycled row then keeps whatever
			// picture its left PicImageView last showed.
			if (null != moduleList.get(pos).icon
					&& !moduleList.get(pos).icon.equals("")) {
				holder.img1.setPic(moduleList.get(pos).icon);
			}
			BelleRoLog.e("pos:" + pos + " moid:" + moduleList.get(pos).moid);
			// Resets to the normal color on every bind, because a recycled row might still carry
			// the pressed color from its last tap.
			holder.title1.setBackgroundResource(R.color.order_item_bg);
			// A new listener is set on each bind, replacing the old one, so the listener always
			// refers to the pos of the current row.
			holder.item1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flashes the pressed color. The anonymous Handler's dispatchMessage puts the
					// normal color back when the empty message is delivered 300 ms later.
					holder.title1
							.setBackgroundResource(R.color.order_item_click_bg);
					new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							holder.title1
									.setBackgroundResource(R.color.order_item_bg);
							super.dispatchMessage(msg);
						}
					}.sendEmptyMessageDelayed(0, 300);

					// moid must parse as a decimal integer. Values with no case below, such as 3,
					// 6, 25 and 26, fall to default: the cell flashes and nothing opens.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					case 1:
						Intent mIntent1 = new Intent(_context,
								ArticleActivity.class);
						// Screens opened directly get their ids as extras. The app id comes from
						// Utility.getAID(), not from the aid field.
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);

						_context.startActivity(mIntent1);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Intent mIntent2 = new Intent(_context,
								ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);

						_context.startActivity(mIntent2);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 4:
						Intent mIntent3 = new Intent(_context,
								AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid", moduleList.get(pos).moid);
						mIntent3.putExtra("apid", moduleList.get(pos).apid);
						mIntent3.putExtra("title", moduleList.get(pos).title);

						_context.startActivity(mIntent3);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// Link module: the URL is fetched first. The GetUrlEvent branch of mHandler
					// opens the web view when the reply arrives.
					case 5:
						// 連結
						GetUrlEvent urlEvent = new GetUrlEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						// The reply carries only the URL, so the handler takes the page title from
						// moduleList.get(webIndex). If two link taps overlap, both pages get the
						// title of the later tap.
						webIndex = pos;
						break;
					case 7:
						Intent mIntent7 = new Intent(_context,
								MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 8:
						Intent mIntent8 = new Intent(_context,
								MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// Same flow as module 5, except that the handler reads an fb_link element
					// instead of link.
					case 9:
						// 開啟 fb 粉絲頁
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					// Same flow again, reading youtube_link from the reply.
					case 10:
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11:
						Intent mIntent11 = new Intent(_context,
								RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);

						_context.startActivity(mIntent11);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 12:
						Intent mIntent12 = new Intent(_context,
								FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					// Phone module. The handler builds the whole dialog from the reply's tel
					// element, so webIndex is not needed here.
					case 13:
						// 電話
						GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						
						break;
					// The cart data is kept in fields because the cart screen opens only after the
					// login-switch reply. The final argument 1 matches case 1 of the switch
					// handling in mHandler.
					case 14:
						// 電子商務
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;

						GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context,
								aid, cart_moid, cart_apid, "3", 1);
						mLoginEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLoginEvent);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context,
								Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 16:
						Intent mIntent16 = new Intent(_context,
								BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 17:
						// The reply's first list element becomes a MapObject, and the map screen
						// opens only when Utility.isTaiwan() is true.
						GetMapEvent mMapEvent = new GetMapEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid, null);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						// The reply's share text is offered through the system share chooser.
						BelleRoLog.e("pos:" + pos + " moid:" + moduleList.get(pos).moid);
						GetShareEvent mShareEvent = new GetShareEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context,
								HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					// Card cart: same two-step flow as module 14, but with its own fields and
					// selector 2, which turns cash flow on.
					case 20:
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;

						GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context,
								aid, card_cart_moid, card_cart_apid, "3", 2);
						mSwitchEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mSwitchEvent);
						break;
					// The scanner screen gets only the title, with no app or module ids.
					case 21:
						Intent mIntent21 = new Intent(_context, CameraTestActivity.class);
						mIntent21.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent21);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

						break;
					// Online ordering stores six values for the selector 3 reply. It sets the
					// ticket switch globally right away, before the switch request is even
					// answered.
					case 22:
						// 線上訂購
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						
						Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);

						GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid,
								paypal_cart_moid, paypal_cart_apid, "3", 3);
						mLogin.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mLogin);
						break;
					// Modules 23 and 24 pass cid as well as the usual ids.
					case 23:
						Intent mIntent23 = new Intent(_context,
								HouseActivity.class);
						mIntent23.putExtra("title", moduleList.get(pos).title);
						mIntent23.putExtra("aid", Utility.getAID());
						mIntent23.putExtra("moid", moduleList.get(pos).moid);
						mIntent23.putExtra("apid", moduleList.get(pos).apid);
						mIntent23.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(mIntent23);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 24:
						Intent mIntent24 = new Intent(_context,
								CarLoginActivity.class);
						mIntent24.putExtra("title", moduleList.get(pos).title);
						mIntent24.putExtra("aid", Utility.getAID());
						mIntent24.putExtra("moid", moduleList.get(pos).moid);
						mIntent24.putExtra("apid", moduleList.get(pos).apid);
						mIntent24.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(mIntent24);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// GirlUtility.isSetting decides between the setup screen (not set yet) and the
					// diary screen (already set).
					case 27:
						if (!GirlUtility.isSetting(_context)) {
							Intent mIntent27 = new Intent(_context,
									GirlActivity.class);
							_context.startActivity(mIntent27);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent mIntent27 = new Intent(_context,
									GirlDiaryActivity.class);
							_context.startActivity(mIntent27);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					// Coupon and member modules share their code with the right-hand cell through
					// openCoupon and openMember.
					case 28:
						openCoupon(pos);
						break;
					case 29:
						openMember();
						break;
					default:
						break;
					}
				}
			});

			// Right cell index. With 5 modules, row 2 gives pos_2 = 5, which fails the size check,
			// so that cell is hidden.
			final int pos_2 = position * 2 + 1;

			if (pos_2 < moduleList.size()) {
				
				// Set visible again on every bind, because this recycled row may have been made
				// INVISIBLE when it showed an odd final entry.
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(moduleList.get(pos_2).title);
				if (null != moduleList.get(pos_2).icon
						&& !moduleList.get(pos_2).icon.equals("")) {
					holder.img2.setPic(moduleList.get(pos_2).icon);
				}
				BelleRoLog.e("pos_2" + pos_2 + " moid:" + moduleList.get(pos_2).moid);
				
				// Same reset as the left cell, clearing any pressed color left from an earlier
				// tap.
				holder.title2.setBackgroundResource(R.color.order_item_bg);
				
				holder.item2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same 300 ms pressed-color flash as the left cell.
						holder.title2
								.setBackgroundResource(R.color.order_item_click_bg);
						new Handler() {
							@Override
							public void dispatchMessage(Message msg) {
								holder.title2
										.setBackgroundResource(R.color.order_item_bg);
								super.dispatchMessage(msg);
							}
						}.sendEmptyMessageDelayed(0, 300);

						// Same moid-to-screen mapping as the left cell, but indexed by pos_2. A
						// change to one switch has to be repeated in the other.
						switch (Integer.parseInt(moduleList.get(pos_2).moid)) {
						case 1:
							Intent mIntent1 = new Intent(_context,
									ArticleActivity.class);
							mIntent1.putExtra("aid", Utility.getAID());
							mIntent1.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent1.putExtra("apid", moduleList.get(pos_2).apid);

							_context.startActivity(mIntent1);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							Intent mIntent2 = new Intent(_context,
									ArticleListActivity.class);
							mIntent2.putExtra("aid", Utility.getAID());
							mIntent2.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent2.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent2.putExtra("title", moduleList.get(pos_2).title);

							_context.startActivity(mIntent2);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 4:
							Intent mIntent3 = new Intent(_context,
									AlbumActivity.class);
							mIntent3.putExtra("aid", Utility.getAID());
							mIntent3.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent3.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent3.putExtra("title", moduleList.get(pos_2).title);

							_context.startActivity(mIntent3);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 5:
							// 連結
							GetUrlEvent urlEvent = new GetUrlEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							urlEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(urlEvent);
							// Points the link title at the right-hand entry.
							webIndex = pos_2;
							break;
						case 7:
							Intent mIntent7 = new Intent(_context,
									MapListActivity.class);
							mIntent7.putExtra("aid", Utility.getAID());
							mIntent7.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent7.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent7.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent7);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 8:
							Intent mIntent8 = new Intent(_context,
									MessageListActivity.class);
							mIntent8.putExtra("aid", Utility.getAID());
							mIntent8.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent8.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent8.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent8);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 9:
							// 開啟 fb 粉絲頁
							GetFaceBookEvent fbEvent = new GetFaceBookEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							fbEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(fbEvent);
							webIndex = pos_2;
							break;
						case 10:
							GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							youtubeEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(youtubeEvent);
							webIndex = pos_2;
							break;
						case 11:
							Intent mIntent11 = new Intent(_context,
									RecoLinkActivity.class);
							mIntent11.putExtra("aid", Utility.getAID());
							mIntent11.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent11.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent11.putExtra("title", moduleList.get(pos_2).title);

							_context.startActivity(mIntent11);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 12:
							Intent mIntent12 = new Intent(_context,
									FormActivity.class);
							mIntent12.putExtra("aid", Utility.getAID());
							mIntent12.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent12.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent12.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent12);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 13:
							// 電話
							GetTelEvent telEvent = new GetTelEvent(_context, 
									Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							telEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(telEvent);
							break;
						case 14:
							// 電子商務
							cart_apid = moduleList.get(pos_2).apid;
							cart_moid = moduleList.get(pos_2).moid;
							cart_title = moduleList.get(pos_2).title;

							GetSwitchEvent mLoginEvent = new GetSwitchEvent(_context,
									aid, cart_moid, cart_apid, "3", 1);
							mLoginEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mLoginEvent);
							break;
						case 15:
							Intent mIntent15 = new Intent(_context,
									Article3TypeListActivity.class);
							mIntent15.putExtra("aid", Utility.getAID());
							mIntent15.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent15.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent15.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent15);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 16:
							Intent mIntent16 = new Intent(_context,
									BookingMainActivity.class);
							mIntent16.putExtra("aid", Utility.getAID());
							mIntent16.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent16.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent16.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent16);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 17:
							GetMapEvent mMapEvent = new GetMapEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid, null);
							mMapEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mMapEvent);
							break;
						case 18:
							GetShareEvent mShareEvent = new GetShareEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							mShareEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mShareEvent);
							break;
						case 19:
							Intent mIntent19 = new Intent(_context,
									HospitalActivity.class);
							mIntent19.putExtra("aid", Utility.getAID());
							mIntent19.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent19.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent19.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent19);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

							break;
						case 20:
							card_cart_apid = moduleList.get(pos_2).apid;
							card_cart_moid = moduleList.get(pos_2).moid;
							card_cart_title = moduleList.get(pos_2).title;

							GetSwitchEvent mSwitchEvent = new GetSwitchEvent(_context,
									aid, card_cart_moid, card_cart_apid, "3", 2);
							mSwitchEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mSwitchEvent);
							break;
						case 21:
							Intent mIntent21 = new Intent(_context, CameraTestActivity.class);
							mIntent21.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent21);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);

							break;
						case 22:
							// 線上訂購
							paypal_cart_apid = moduleList.get(pos_2).apid;
							paypal_cart_moid = moduleList.get(pos_2).moid;
							paypal_cart_title = moduleList.get(pos_2).title;
							cart_show_branch = moduleList.get(pos_2).shopcar3_show_store;
							cart_branch_id = moduleList.get(pos_2).shopcar3_cps_id;
							cart_show_cid = moduleList.get(pos_2).cid;
							Utility.setTicketSwitch(moduleList.get(pos_2).shopcar3_tickets_switch);

							GetSwitchEvent mLogin = new GetSwitchEvent(_context, aid,
									paypal_cart_moid, paypal_cart_apid, "3", 3);
							mLogin.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mLogin);
							break;
							case 23:
								Intent mIntent23 = new Intent(_context,
										HouseActivity.class);
								mIntent23.putExtra("title", moduleList.get(pos_2).title);
								mIntent23.putExtra("aid", Utility.getAID());
								mIntent23.putExtra("moid", moduleList.get(pos_2).moid);
								mIntent23.putExtra("apid", moduleList.get(pos_2).apid);
								mIntent23.putExtra("cid", moduleList.get(pos_2).cid);
								_context.startActivity(mIntent23);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
								break;
							case 24:
								Intent mIntent24 = new Intent(_context,
										CarLoginActivity.class);
								mIntent24.putExtra("title", moduleList.get(pos_2).title);
								mIntent24.putExtra("aid", Utility.getAID());
								mIntent24.putExtra("moid", moduleList.get(pos_2).moid);
								mIntent24.putExtra("apid", moduleList.get(pos_2).apid);
								mIntent24.putExtra("cid", moduleList.get(pos_2).cid);
								_context.startActivity(mIntent24);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
								break;
						case 27:
							if (!GirlUtility.isSetting(_context)) {
								Intent mIntent27 = new Intent(_context,
										GirlActivity.class);
								_context.startActivity(mIntent27);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							} else {
								Intent mIntent27 = new Intent(_context,
										GirlDiaryActivity.class);
								_context.startActivity(mIntent27);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							}
						break;
						case 28:
							openCoupon(pos_2);
							break;
						case 29:
							openMember();
							break;
						default:
							break;
						}
					}
				});
			} else {
				// INVISIBLE, unlike GONE, keeps the cell's space in the row layout while hiding
				// it.
				holder.item2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Caches the views of both cells in a row: the clickable container, the icon, the name text,
	 * and the title area that flashes when tapped.
	 */
	class ViewHolder {
		RelativeLayout item1, item2;
		PicImageView img1, img2;
		TextView content1, content2;
		RelativeLayout title1, title2;
	}

	/**
	 * Index into moduleList of the last tapped link, Facebook or YouTube module, read when that
	 * request's reply comes back.
	 */
	int webIndex = 0;
	/**
	 * Receives every reply queued by this view. Each branch acts only when msg.what is
	 * ConnectionEvent.SUCCESS, and it reads msg.obj as an XML string. Parse and encoding errors
	 * are printed and the reply is dropped.
	 */
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(android.os.Message msg) {
			// Replies are routed by the class name of the event that produced them, so each event
			// type needs its own branch here.
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();

					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						// The string is encoded to UTF-8 bytes and parsed with a default
						// DocumentBuilder into a DOM tree.
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						NodeList nodeList = rootElement
								.getElementsByTagName("list");
						// Each list element, at any depth under the root, becomes one
						// ModuleObject, built from that element's child nodes.
						for (int i = 0; i < nodeList.getLength(); i++) {
							// 取得一個節點列表物件
							Element newsElement = (Element) nodeList.item(i);

							ModuleObject mNewsObject = new ModuleObject();

							mNewsObject.setModuleData(newsElement
									.getChildNodes());
							// Entries are appended without clearing first, so each successful
							// reply adds its modules after any already in the list.
							moduleList.add(mNewsObject);
						}

						// Makes the ListView call getCount and getView again, now with the new
						// modules.
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();

					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						// Only the first link element is used, and its first child's text is taken
						// as the URL.
						NodeList nodeList = rootElement
								.getElementsByTagName("link");

						Element newsElement = (Element) nodeList.item(0);
						String url = newsElement.getFirstChild().getNodeValue();

						// An empty URL opens nothing. A non-empty one opens the web view with the
						// title of the module at webIndex.
						if (url != null && !url.equals("")) {
							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							// 回傳全部link,點選後需要取出標題
							it.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();

					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						// Same handling as the link reply, but the URL comes from the first
						// fb_link element.
						NodeList nodeList = rootElement
								.getElementsByTagName("fb_link");

						Element newsElement = (Element) nodeList.item(0);
						String url = newsElement.getFirstChild().getNodeValue();
						if (url != null && !url.equals("")) {
							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							// 回傳全部link,點選後需要取出標題
							it.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();

					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						// Same handling once more, using the first youtube_link element.
						NodeList nodeList = rootElement
								.getElementsByTagName("youtube_link");

						Element newsElement = (Element) nodeList.item(0);
						String url = newsElement.getFirstChild().getNodeValue();
						if (url != null && !url.equals("")) {
							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", url);
							// 回傳全部link,點選後需要取出標題
							it.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						NodeList nodeList = rootElement
								.getElementsByTagName("tel");

						Element newsElement = (Element) nodeList.item(0);
						// The number is the text of the first tel element. It is final so the
						// dialog's button listener can use it.
						final String tel = newsElement.getFirstChild().getNodeValue();

						// Puts the number into the dialog_tel_call resource string to form the
						// confirmation question. Cancel just closes the dialog.
						String sCall = String.format(getResources().getString(R.string.dialog_tel_call), tel);
						new AlertDialog.Builder(_context)
								.setMessage(sCall)
								.setNegativeButton(
										getResources().getString(
												R.string.dialog_cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// ACTION_CALL with a tel: URI dials straight away
												// instead of opening the dialer, and Android
												// requires the CALL_PHONE permission for it.
												Intent dialIntent = new Intent();
												dialIntent
														.setAction(Intent.ACTION_CALL);
												dialIntent.setData(Uri
														.parse("tel:"
																+ tel));
												_context.startActivity(dialIntent);
												((Activity) _context)
														.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.push_left_out);
											}

										}).show();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(
					GetBackgroundEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						Document doc = db.parse(new InputSource(bis));
						Element rootElement = doc.getDocumentElement();

						// A reply with no file element leaves the background unchanged.
						if (rootElement.getElementsByTagName("file").getLength() > 0) {
							NodeList nodeList = rootElement
									.getElementsByTagName("file");

							Element imgElement = (Element) nodeList.item(0);
							// The first file element's text is the picture reference passed to
							// ImageLoader.
							String pic = imgElement.getFirstChild()
									.getNodeValue();

							// The bitmap loads asynchronously. Only the LOAD_SUCCESS status wraps
							// it in a BitmapDrawable, using this view's resources, and sets it as
							// the view background.
							ImageLoader.getPicBitmap(_context, pic,
									new LoadCallback() {

										@Override
										public void result(int status,
												String id, Object object) {

											if (status == LOAD_SUCCESS) {
												Drawable drawable = new BitmapDrawable(
														Type4MainView.this
																.getResources(),
														(Bitmap) object);
												setBackgroundDrawable(drawable);
											}
										}
									});
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						// 使用DocumentBuilder的parse方法解析xml資料
						Document doc = db.parse(new InputSource(bis));
						// 取得根節點
						Element rootElement = doc.getDocumentElement();
						// 取得一個節點列表物件
						NodeList nodeList = rootElement
								.getElementsByTagName("list");
						// An empty map reply ends the handling here, so nothing opens.
						if (nodeList.getLength() == 0) {
							return;
						}
						Element mapElement = (Element) nodeList.item(0);

						MapObject mMapObject = new MapObject();

						// MapObject pulls lat, lng, title, icon, tel and memo out of the first
						// list element's child nodes, and all of them go to the map screen.
						mMapObject.setMapContentData(mapElement.getChildNodes());

						// The map screen opens only when Utility.isTaiwan() is true. Otherwise the
						// reply is parsed and then ignored.
						if (Utility.isTaiwan()) {
							Intent mIntent = new Intent(_context,
									MapViewActivity.class);
							mIntent.putExtra("lat", mMapObject.lat);
							mIntent.putExtra("lng", mMapObject.lng);
							mIntent.putExtra("title", mMapObject.title);
							mIntent.putExtra("img", mMapObject.icon);
							mIntent.putExtra("tel", mMapObject.tel);
							mIntent.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// 制定一個DocumentBuilder物件
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;
						bis = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						// 使用DocumentBuilder的parse方法解析xml資料
						Document doc = db.parse(new InputSource(bis));
						// 取得根節點
						Element rootElement = doc.getDocumentElement();
						
						NodeList idList = rootElement.getElementsByTagName("cid");
						Element idElement = (Element) idList.item(0);
						idElement.getFirstChild().getNodeValue();

						// The share text is the first share element's text.
						NodeList shareList = rootElement.getElementsByTagName("share");
						Element shareElement = (Element) shareList.item(0);
						String share = shareElement.getFirstChild().getNodeValue();
						// The text goes out as a plain-text ACTION_SEND through a chooser titled
						// with the activity's title. The subject is a fixed string.
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"分享");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity)_context).startActivity(Intent.createChooser(intent, ((Activity)_context).getTitle()));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(GetSwitchEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream bis;

						bis = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));

						// 使用DocumentBuilder的parse方法解析xml資料
						Document doc = db.parse(new InputSource(bis));
						// 取得根節點
						Element rootElement = doc.getDocumentElement();
						// Both elements are optional. A missing one leaves the matching field at
						// its previous value.
						NodeList nameList = rootElement.getElementsByTagName("name");
						NodeList switchList = rootElement.getElementsByTagName("switch");

						if (nameList.item(0) != null) {
							Element nameElement = (Element) nameList.item(0);
							mName = nameElement.getFirstChild().getNodeValue();
						}
						if (switchList.item(0) != null) {
							Element switchElement = (Element) switchList.item(0);
							mSwitch = switchElement.getFirstChild().getNodeValue();
						}

						// arg1 is the selector this handler switches on. Its cases 1, 2 and 3
						// match the last argument given to GetSwitchEvent by module taps 14, 20
						// and 22.
						final int pos = msg.arg1;
						// Only the exact value "1" turns the global login switch on. Any other
						// value, including "", turns it off.
						if (mSwitch.equals("1")) {
							// 有登入模式
							Utility.setLoginSwitch(true);
						} else {
							// 無登入模式
							Utility.setLoginSwitch(false);
						}

						switch (pos) {
						case 1:
							Intent mIntent14 = new Intent(_context,
									ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", cart_moid);
							mIntent14.putExtra("apid", cart_apid);
							mIntent14.putExtra("title", cart_title);
							// The plain cart (selector 1) sets cash flow off. The card cart below
							// sets it on, so the global flag always reflects the last cart opened.
							Utility.setIsCashFlow(false);
							_context.startActivity(mIntent14);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;

						case 2:
							Intent mIntent20 = new Intent(_context,
									ShoppingCardCartActivity.class);
							mIntent20.putExtra("aid", Utility.getAID());
							mIntent20.putExtra("moid", card_cart_moid);
							mIntent20.putExtra("apid", card_cart_apid);
							mIntent20.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(mIntent20);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);

							break;

						case 3:
							Intent mIntent22 = null;
							System.out.println("@@@" + cart_show_cid);
							
							// Exactly "1" opens NewShoppingCartActivity with cid. Exactly "0"
							// opens ShoppingBranchCertActivity, which also gets the branch id as
							// cps_id. Any other value leaves the intent null.
							if ("1".equals(cart_show_branch)) {
								mIntent22 = new Intent(_context,
										NewShoppingCartActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								mIntent22.putExtra("cid", cart_show_cid);
							} else if ("0".equals(cart_show_branch)) {
								mIntent22 = new Intent(_context,
										ShoppingBranchCertActivity.class);
								mIntent22.putExtra("aid", Utility.getAID());
								mIntent22.putExtra("moid", paypal_cart_moid);
								mIntent22.putExtra("apid", paypal_cart_apid);
								mIntent22.putExtra("title", paypal_cart_title);
								mIntent22.putExtra("cps_id", cart_branch_id);
								mIntent22.putExtra("cid", cart_show_cid);
							}
							// Cash flow is set off even when no screen opens. The null check lets
							// an unknown cart_show_branch value end quietly.
							Utility.setIsCashFlow(false);
							if (mIntent22 != null) {
								_context.startActivity(mIntent22);
								((Activity) _context).overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							}
							break;

						default:
							break;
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
	};
}
