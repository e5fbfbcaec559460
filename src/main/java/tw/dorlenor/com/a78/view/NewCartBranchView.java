/*
 * A screen for picking a store branch, either by narrowing the choice from state to city to area
 * to branch or by searching for branches near the device's location, after which the user opens
 * that branch's shopping page. Requests go to ConnectionService as event objects, and each reply
 * comes back to mHttpHandler. mHttpHandler parses the XML and often sends the next request in the
 * chain: country id, then states, then cities for the first state; or nearest branch, then detail,
 * cities, areas and branches. mInfoHandler builds the selection dialogs from the shared lists. The
 * adapters' row clicks write the chosen ids (smcoid, smsid, smcid, smaid) back into the view and
 * send the next query. The flags mSelectType, mIsLBS, mIsPress and mIsDefault, set by clicks and
 * replies, decide how later rows and replies are handled.
 */
package tw.dorlenor.com.a78.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

import tw.dorlenor.com.a78.BranchMoreActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingBranchCertActivity;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BranchGetAreaEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBranchEvent;
import tw.dorlenor.com.a78.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a78.object.AreaObject;
import tw.dorlenor.com.a78.object.BranchObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

/**
 * The view is its own click listener, so a single onClick switch serves the back, more, map,
 * spinner, location and buy buttons wired in init, and the map dialog's close icon.
 */
public class NewCartBranchView extends RelativeLayout implements
		OnClickListener {
	/**
	 * DIALOG_* values are message codes telling mInfoHandler which dialog to build. SELECT_*
	 * values are stored in mSelectType and read by CityAdapter. The two groups share the numbers 0
	 * to 2 but are read in separate places, so they do not collide.
	 */
	private static final int DIALOG_STATE = 0, DIALOG_CITY = 1,
			DIALOG_AREA = 2, DIALOG_BRANCH = 3, DIALOG_MAP = 4,
			DIALOG_LOCAL = 5, SELECT_STATE = 0, SELECT_CITY = 1,
			SELECT_AREA = 2;
	/**
	 * Sent with every BranchGetAreaEvent. setSlID compares against this value and re-sends the
	 * country query only when a different id arrives.
	 */
	private String sl_id = "1";
	private Context mContext;
	private ProgressDialog proDialog;
	private RelativeLayout mBack, mBaiduLayout;
	private TextView mTitle, mCountryName, mCityName, mAreaName, mBranchName,
			mBranchMsg;
	private Button mLocalBtn, mBranchBtn, mAreaBtn, mCityBtn, mCountryBtn,
			mMap, mGoShop;
	private ImageView mMore;
	private PicImageView mBranchImg;
	private Dialog mSelectDialog, mMapDialog;
	private BranchAdapter mBranchAdapter;
	private CityAdapter mStateAdapter, mCityAdapter, mAreaAdapter;
	private List<BranchObject> mBranchObjs = new ArrayList<BranchObject>(),
			mBranchLocalObjs = new ArrayList<BranchObject>();
	private List<AreaObject> mStateObjs = new ArrayList<AreaObject>(),
			mCityObjs = new ArrayList<AreaObject>(),
			mAreaObjs = new ArrayList<AreaObject>();
	private LocationManager locationManager;
	private Location mLocation;
	/**
	 * Counts failed location attempts in mapHandler. Nothing resets it, so the view polls for a
	 * location at most six times during its lifetime.
	 */
	private int detectTimes = 0;
	private GoogleMap gMap;
	/**
	 * The four ids are the current country, state, city and area. Each later area or branch query
	 * carries them. mCart_Message starts empty and is filled by the cart-message reply.
	 */
	private String smcoid, smsid, smcid, smaid, title, mCart_Message = "";
	private String aid, moid, apid, cid;
	/**
	 * mSelectCity is the city id passed to the area query. mSelectAreaName is copied into the area
	 * label once a branch search for that area returns results.
	 */
	private String mSelectState = "", mSelectCity = "", mSelectArea = "",
			mSelectAreaName = "";
	private String mSelectBranchName = "";
	/**
	 * The chosen branch. Null means nothing is chosen: the map and buy buttons then do nothing or
	 * show a toast. The map info window reads its address.
	 */
	private BranchObject mSelcetBranch = null;
	/**
	 * mIsLBS marks a user-started nearby search; it changes how nearby replies and branch rows
	 * behave. mIsPress marks a user pick, so the next reply may close the progress dialog.
	 * mIsDefault marks a selection filled from location, which silences the area label update and
	 * the no-data toast.
	 */
	private boolean mIsLBS = false, mIsPress = false, mIsDefault = false;
	/**
	 * Set by the country, city and area buttons before their dialog is drawn. CityAdapter reads it
	 * both to label rows and to decide what a row click does.
	 */
	private int mSelectType = 0;
	private View mapView = null;
	/**
	 * Polls the map's own location. Message 0 is sent only from init (Taiwan path) and from the
	 * retry below, so gMap is set whenever this runs. Trace: the first try fails and detectTimes
	 * becomes 1, so a retry is scheduled 3000 ms later. When the sixth try fails, detectTimes
	 * reaches 6 and a toast appears instead, about 15 seconds after the first try.
	 */
	Handler mapHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				mLocation = gMap.getMyLocation();
				if (mLocation != null) {
					String lat1 = Double.toString(mLocation.getLatitude());
					String lng1 = Double.toString(mLocation.getLongitude());
					// 分店搜尋
					GetBranchEvent mGetBranchEvent = new GetBranchEvent(
							mContext, aid, moid, apid, null, null, null, null,
							lat1, lng1, null, null, null, null);
					mGetBranchEvent.setHandler(mHttpHandler);
					// Marks this as a location search. mHttpHandler treats its reply as a nearby
					// result, and because mIsLBS is still false at startup, the nearest branch
					// becomes the default selection.
					mGetBranchEvent.setGetBranchType(1);
					ConnectionService.getInstance().addAction(mGetBranchEvent);
				} else {
					// 尚未取得定位時每 3 秒重試，最多 6 次
					detectTimes++;
					if (detectTimes < 6) {
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.gps_error), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	};

	/**
	 * Constructor used when the view comes from XML. aid, moid, apid and cid stay null, and init
	 * sends its first requests with those nulls.
	 */
	public NewCartBranchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.init(mContext);
	}

	/**
	 * The ids are stored before init runs because init immediately sends the country and
	 * cart-message requests that carry them.
	 */
	public NewCartBranchView(Context context, String aid, String moid,
			String apid, String cid) {
		super(context);
		mContext = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.init(mContext);
	}

	/**
	 * Also kept in the field because both buy paths pass it to the branch page. init already set
	 * the label once, while title was still null.
	 */
	public void setTitle(String title) {
		this.title = title;
		mTitle.setText(title);
	}

	/**
	 * Only changes the info text; no request is sent.
	 */
	public void setBranchMsg(String msg) {
		mBranchMsg.setText(msg);
	}

	/**
	 * A different id re-sends the info type 0 query, which restarts the chain that fills states
	 * and cities. The same id does nothing, so repeated calls with "1" cost no request.
	 */
	public void setSlID(String slID) {
		if (!slID.equals(sl_id)) {
			// init's country query went out before the store list id was known
			sl_id = slID;
			BranchGetAreaEvent mGetCountryEvent = new BranchGetAreaEvent(mContext,
					aid, sl_id, cid, null, null, null, null);
			mGetCountryEvent.setInfoType(0);
			mGetCountryEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mGetCountryEvent);
		}
	}

	/**
	 * FIT_XY stretches the image to the view's bounds, ignoring aspect ratio; the inner ImageView
	 * is looked up by id inside the PicImageView.
	 */
	public void setBranchImg(String img) {
		mBranchImg.setPic(img);
		ImageView view = (ImageView) mBranchImg
				.findViewById(R.id.pic_imageView);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.activity_shopping_branch, this, true);
		// The background loads asynchronously and is applied only on LOAD_SUCCESS. On failure the
		// layout keeps its default background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(mContext,
					Utility.getAPPLayoutData().inside, new LoadCallback() {

						@Override
						public void result(int result, String url, Object obj) {
							if (result == LOAD_SUCCESS) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) obj);
								setBackgroundDrawable(drawable);
							}
						}
					});
		}
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mMap = (Button) findViewById(R.id.btn_find_branch);
		mCountryName = (TextView) findViewById(R.id.country_name);
		mCityName = (TextView) findViewById(R.id.city_name);
		mAreaName = (TextView) findViewById(R.id.area_name);
		mBranchName = (TextView) findViewById(R.id.branch_name);
		mBranchMsg = (TextView) findViewById(R.id.info);

		mCountryBtn = (Button) findViewById(R.id.country_spinner);
		mCityBtn = (Button) findViewById(R.id.city_spinner);
		mAreaBtn = (Button) findViewById(R.id.area_spinner);
		mBranchBtn = (Button) findViewById(R.id.branch_spinner);

		mLocalBtn = (Button) findViewById(R.id.btn_getloc);
		mGoShop = (Button) findViewById(R.id.btn_start_buy);
		mBranchImg = (PicImageView) findViewById(R.id.branch_pic);
		mMore = (ImageView) findViewById(R.id.btn_more);
		mTitle.setText(title);
		mBack.setOnClickListener(this);
		mMap.setOnClickListener(this);
		mCountryBtn.setOnClickListener(this);
		mCityBtn.setOnClickListener(this);
		mAreaBtn.setOnClickListener(this);
		mBranchBtn.setOnClickListener(this);
		mLocalBtn.setOnClickListener(this);
		mGoShop.setOnClickListener(this);
		mMore.setOnClickListener(this);

		// This preset label is later overwritten with the first state's name when the state list
		// arrives.
		if (Utility.isTaiwan()) {
			mCountryName.setText("台灣");
		}
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// A toast appears only when both providers are off. Otherwise updates are requested from
		// the network provider alone, every 1000 ms with 0 m minimum distance, even when only GPS
		// is on.
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(mContext, R.string.gps_error, Toast.LENGTH_LONG)
					.show();
		} else {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, mListener);
		}
		// Created unshown so the isShowing checks in the reply handlers work before any progress
		// dialog has been displayed. Later assignments replace it with shown instances.
		proDialog = new ProgressDialog(mContext);
		mStateAdapter = new CityAdapter(mContext);
		mCityAdapter = new CityAdapter(mContext);
		mAreaAdapter = new CityAdapter(mContext);
		mBranchAdapter = new BranchAdapter(mContext);
		mSelectDialog = new Dialog(mContext, R.style.CustomDialogTheme);
		mMapDialog = new Dialog(mContext, R.style.CustomDialogTheme);
		// The cast requires mContext to be a FragmentActivity. The map fragment is found through
		// that activity's fragment manager after the dialog layout is inflated.
		if (Utility.isTaiwan()) {
			mapView = mInflater.inflate(R.layout.view_branch_map_dialog, null);
			SupportMapFragment mSupportMapFragment = (SupportMapFragment) (((FragmentActivity) mContext)
					.getSupportFragmentManager().findFragmentById(
							R.id.dialog_map));
			gMap = mSupportMapFragment.getMap();
			gMap.setMyLocationEnabled(true);
			mMapDialog.setContentView(mapView, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			ImageView close = (ImageView) mapView.findViewById(R.id.close);
			close.setOnClickListener(this);
			// Starts location polling. The progress dialog shown next stays through the state
			// reply in this path, because that reply closes it only after a user pick. The
			// location branch reply or the detail reply closes it.
			mapHandler.sendEmptyMessage(0);
			proDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, true);
		}
		// 搜尋國家
		BranchGetAreaEvent mGetCountryEvent = new BranchGetAreaEvent(mContext,
				aid, sl_id, cid, null, null, null, null);
		mGetCountryEvent.setInfoType(0);
		mGetCountryEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCountryEvent);
		// 取得購物車訊息
		GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(mContext, aid, apid, moid, cid);
		mGetCartMsgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetCartMsgEvent);
	}

	/**
	 * For each DIALOG_* code it inflates a fresh list layout, binds the matching adapter and data,
	 * and replaces mSelectDialog's content. DIALOG_MAP instead fills and shows the separate map
	 * dialog.
	 */
	Handler mInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View mView = null;
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (msg.what) {
			case DIALOG_STATE:
				mView = mInflater.inflate(R.layout.view_branch_dialog, null);
				ListView mState = (ListView) mView
						.findViewById(R.id.branch_list);
				// No data is set here because the state reply already gave mStateAdapter the list
				// and notified it.
				mState.setAdapter(mStateAdapter);
				break;
			case DIALOG_CITY:
				mView = mInflater.inflate(R.layout.view_branch_dialog, null);
				ListView mCity = (ListView) mView.findViewById(R.id.branch_list);
				// setCityDatas stores the shared list itself, so items added or cleared by later
				// replies appear the next time this dialog is built.
				mCityAdapter.setCityDatas(mCityObjs);
				mCity.setAdapter(mCityAdapter);
				break;
			case DIALOG_AREA:
				mView = mInflater.inflate(R.layout.view_branch_dialog, null);
				ListView mArea = (ListView) mView.findViewById(R.id.branch_list);
				mAreaAdapter.setCityDatas(mAreaObjs);
				mArea.setAdapter(mAreaAdapter);
				break;
			case DIALOG_BRANCH:
				mView = mInflater.inflate(R.layout.view_branch_dialog, null);
				ListView mBranch = (ListView) mView
						.findViewById(R.id.branch_list);
				// One BranchAdapter serves both the area branch list and the nearby list;
				// whichever list was set last is the one it shows.
				mBranchAdapter.setBranchDatas(mBranchObjs);
				mBranch.setAdapter(mBranchAdapter);
				break;
			case DIALOG_MAP:
				if (Utility.isTaiwan()) {
					// 以分店經緯度顯示地圖標記
					double lng = Float.parseFloat(mSelcetBranch.lng);
					double lat = Float.parseFloat(mSelcetBranch.lat);
					gMap.clear();
					gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					Marker marker = gMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat, lng)).title(""));
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(lat, lng), 16));
					// The custom adapter fills the info window with the branch address;
					// showInfoWindow opens it without waiting for a tap.
					gMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
					marker.showInfoWindow();
					mMapDialog.show();
				}
				break;
			case DIALOG_LOCAL:
				mView = mInflater.inflate(R.layout.view_branch_dialog, null);
				ListView mLbsBranch = (ListView) mView
						.findViewById(R.id.branch_list);
				mBranchAdapter.setBranchDatas(mBranchLocalObjs);
				mLbsBranch.setAdapter(mBranchAdapter);
				break;
			default:
				break;
			}
			// mView stays null for DIALOG_MAP and unknown codes, so mSelectDialog is left
			// untouched in those cases.
			if (mView != null) {
				mSelectDialog.setContentView(mView);
				mSelectDialog.show();
			}
		}

	};

	/**
	 * Routes each reply by the event class it came from. Successful replies are parsed as UTF-8
	 * XML, and msg.arg1 then picks the sub-case. Parse failures only print a stack trace, leaving
	 * lists and labels as they were.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// arg1 matches the info type the request set: 0 country id, 1 states, 2 cities, 3
			// areas, 4 labels for a default selection.
			if (getClassName(msg).equals(BranchGetAreaEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					String content = (String) msg.obj;
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										content.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList areaNodes = root.getElementsByTagName("list");
						switch (msg.arg1) {
						case 0:// 取得國家id
							NodeList idNode = root
									.getElementsByTagName("smcoid");
							// With no smcoid element the chain stops here, and no state, city or
							// branch list is requested.
							if (idNode.getLength() > 0) {
								Element ret = (Element) idNode.item(0);
								smcoid = ret.getFirstChild().getNodeValue();
								// 搜尋省分
								BranchGetAreaEvent mGetCountryEvent = new BranchGetAreaEvent(
										mContext, aid, sl_id, cid, smcoid,
										null, null, null);
								mGetCountryEvent.setInfoType(1);
								mGetCountryEvent.setHandler(mHttpHandler);
								ConnectionService.getInstance().addAction(
										mGetCountryEvent);
							}
							break;
						case 1://取得省份
							// The dialog closes after a user pick, or at once outside the Taiwan
							// path. In the Taiwan startup path it stays open for the location
							// branch reply.
							if (proDialog.isShowing() && mIsPress) {
								proDialog.dismiss();
							}
							if (proDialog.isShowing() && !Utility.isTaiwan()) {
								proDialog.dismiss();
							}

							if (!mStateObjs.isEmpty()) {
								mStateObjs.clear();
							}
							// The list is rebuilt from scratch. Only element 0 triggers the city
							// query, so the first state is the default. An empty reply sends
							// nothing and leaves smsid unchanged.
							for (int i = 0; i < areaNodes.getLength(); i++) {
								Element ret = (Element) areaNodes.item(i);
								AreaObject mArea = new AreaObject();
								mArea.setAreaData(ret.getChildNodes());
								mStateObjs.add(mArea);
								// 預設第一個省分資料
								if (i == 0) {
									smsid = mArea.smsid;
									mCountryName.setText(mArea.state);
									// 搜尋城市
									BranchGetAreaEvent mGetCityEvent = new BranchGetAreaEvent(
											mContext, aid, sl_id, cid, smcoid,
											smsid, null, null);
									mGetCityEvent.setInfoType(2);
									mGetCityEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance()
											.addAction(mGetCityEvent);
								}
							}
							// Only the state adapter is notified here; the city and area lists are
							// bound when their dialogs are opened.
							mStateAdapter.setCityDatas(mStateObjs);
							mStateAdapter.notifyDataSetChanged();
							break;
						case 2://取得城市
							if (proDialog.isShowing() && mIsPress) {
								proDialog.dismiss();
							}
							// Cleared so a later automatic reply does not close a progress dialog
							// meant for another request.
							mIsPress = false;
							if (!mCityObjs.isEmpty()) {
								mCityObjs.clear();
							}
							for (int i = 0; i < areaNodes.getLength(); i++) {
								Element ret = (Element) areaNodes.item(i);
								AreaObject mArea = new AreaObject();
								mArea.setAreaData(ret.getChildNodes());
								mCityObjs.add(mArea);
							}
							break;
						case 3://取得區域
							if (proDialog.isShowing() && mIsPress) {
								proDialog.dismiss();
							}
							mIsPress = false;
							if (!mAreaObjs.isEmpty()) {
								mAreaObjs.clear();
							}
							for (int i = 0; i < areaNodes.getLength(); i++) {
								Element ret = (Element) areaNodes.item(i);
								AreaObject mArea = new AreaObject();
								mArea.setAreaData(ret.getChildNodes());
								mAreaObjs.add(mArea);
							}
							break;
						case 4: //初始化資訊
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							// Only the first list element is used; it fills the country, city and
							// area labels of the branch chosen from location.
							Element ret = (Element) areaNodes.item(0);
							AreaObject mArea = new AreaObject();
							mArea.setAreaData(ret.getChildNodes());
							mCountryName.setText(mArea.state);
							mCityName.setText(mArea.city);
							mAreaName.setText(mArea.area);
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
			} else if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
                if (msg.what == ConnectionEvent.SUCCESS) {
                    String content = (String) msg.obj;
                    
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builder;                    
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = builder
                                .parse(new InputSource(new ByteArrayInputStream(
                                        content.getBytes("utf-8"))));
                        Element root = document.getDocumentElement();
                        NodeList contentNodes = root.getElementsByTagName("message");
                        BelleRoLog.e("in: ");
                        if (contentNodes.getLength() > 0) {
                            Element retContent = (Element) contentNodes.item(0);
                            BelleRoLog.e("message: " + retContent.getFirstChild().getNodeValue());
                            mCart_Message = retContent.getFirstChild().getNodeValue();
                        }

                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
			} else if (getClassName(msg).equals(GetBranchEvent.class.getName())) {
				// Closed before checking success, so a failed branch reply also ends the loading
				// state.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					String content = (String) msg.obj;
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;					
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										content.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList branchNodes = root
								.getElementsByTagName("list");

						switch (msg.arg1) {
						// The area branch list is replaced. When the user made the choice
						// (mIsDefault false), results set the area label, and an empty list shows
						// a toast. During the location default chain the list fills silently.
						case 0: // 城市查區域後，顯示店家
							if (!mBranchObjs.isEmpty()) {
								mBranchObjs.clear();
							}
							for (int i = 0; i < branchNodes.getLength(); i++) {
								Element ret = (Element) branchNodes.item(i);
								BranchObject mBranch = new BranchObject();
								mBranch.setBranchData(ret.getChildNodes());
								mBranchObjs.add(mBranch);
							}
							if (mBranchObjs.size() > 0 && !mIsDefault) {
								mAreaName.setText(mSelectAreaName);
							} else if (mBranchObjs.size() == 0 && !mIsDefault) {
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.find_branch_no_data),
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1: // 搜尋附近店家
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							// A nearby search started by the user shows its results in a list
							// dialog. The startup search instead takes the first branch as the
							// default selection.
							if (mIsLBS) {
								if (!mBranchLocalObjs.isEmpty()) {
									mBranchLocalObjs.clear();
								}
								for (int i = 0; i < branchNodes.getLength(); i++) {
									Element ret = (Element) branchNodes.item(i);
									BranchObject mBranch = new BranchObject();
									mBranch.setBranchData(ret.getChildNodes());
									mBranchLocalObjs.add(mBranch);
								}
								if (branchNodes.getLength() > 0) {
									mInfoHandler.sendEmptyMessage(DIALOG_LOCAL);
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.find_branch_no_data),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// The first branch's four ids become current. Four requests
								// follow: detail (labels), cities, areas for its city, and
								// branches for its area. A new progress dialog is then shown,
								// which the branch reply or detail reply closes.
								if (branchNodes.getLength() > 0) {
									Element ret = (Element) branchNodes
											.item(0);
									BranchObject mBranch = new BranchObject();
									mBranch.setBranchData(ret.getChildNodes());
									smcoid = mBranch.smcoid;
									smsid = mBranch.smsid;
									smcid = mBranch.smcid;
									smaid = mBranch.smaid;
									// Set before the branch reply arrives, so that reply neither
									// changes the area label nor shows the no-data toast.
									mIsDefault = true;
									// 取得分店資訊
									BranchGetAreaEvent mGetDetail = new BranchGetAreaEvent(
											mContext, aid, sl_id, cid,
											mBranch.smcoid, mBranch.smsid,
											mBranch.smcid, mBranch.smaid);
									mGetDetail.setInfoType(4);
									mGetDetail.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(
											mGetDetail);

									mSelcetBranch = mBranch;
									mLocalBtn.setVisibility(View.VISIBLE);
									mBranchName.setText(mBranch.title);
									smsid = mBranch.smsid;
									// 搜尋城市
									BranchGetAreaEvent mGetCityEvent = new BranchGetAreaEvent(
											mContext, aid, sl_id, cid, smcoid,
											smsid, null, null);
									mGetCityEvent.setInfoType(2);
									mGetCityEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(
											mGetCityEvent);
									// 搜尋區域
									BranchGetAreaEvent mGetAreaEvent = new BranchGetAreaEvent(
											mContext, aid, sl_id, cid, smcoid,
											smsid, smcid, null);
									mGetAreaEvent.setInfoType(3);
									mGetAreaEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(
											mGetAreaEvent);
									// 搜尋店家
									GetBranchEvent mGetBranchEvent = new GetBranchEvent(
											mContext, aid, moid, apid, null,
											null, null, null, null, null,
											smcoid, smsid, smcid, smaid);
									mGetBranchEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(
											mGetBranchEvent);
									proDialog = ProgressDialog.show(
											mContext,
											"",
											mContext.getResources()
													.getString(
															R.string.shop2_loading),
											true, true);
								}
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

		}

	};

	/**
	 * Keeps mLocation current from the network provider; the nearby search outside the Taiwan path
	 * reads it. The last-known lookups may return null, which that search treats as no location.
	 */
	LocationListener mListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			mLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			mLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	};

	/**
	 * Registers the same listener again when the view is attached; a second request for the same
	 * listener replaces the earlier one rather than adding another.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, mListener);
		}
	}

	/**
	 * Updates stop on detach, so the listener does not keep receiving locations for a view that is
	 * off screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		locationManager.removeUpdates(mListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// mContext must be an Activity here; the slide animation runs as the host finishes.
		case R.id.btn_back:
			((Activity) mContext).finish();
			((Activity) mContext).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_more:
			// The more page receives mCart_Message, which is still empty if the cart reply has not
			// arrived.
			Intent mIntent = new Intent(mContext, BranchMoreActivity.class);
			mIntent.putExtra("moid", moid);
			mIntent.putExtra("apid", apid);
			mIntent.putExtra("cid", cid);
			mIntent.putExtra("cps_id", "");
			mIntent.putExtra("info", mCart_Message);
			mContext.startActivity(mIntent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);

			break;

		case R.id.btn_find_branch:
			// 依目前位置搜尋附近分店
			mIsLBS = true;
			if (Utility.isTaiwan()) {
				// This local shadows the field, so the map's location is used here and the
				// listener's value is left unchanged.
				Location mLocation = gMap.getMyLocation();
				if (mLocation != null) {
					String lat1 = Double.toString(mLocation.getLatitude());
					String lng1 = Double.toString(mLocation.getLongitude());
					proDialog = ProgressDialog.show(mContext, "",
							mContext.getResources().getString(R.string.shop2_loading),
							true, true);

					// 分店搜尋
					GetBranchEvent mGetBranchEvent = new GetBranchEvent(
							mContext, aid, moid, apid, null, null, null, null,
							lat1, lng1, null, null, null, null);
					mGetBranchEvent.setHandler(mHttpHandler);
					mGetBranchEvent.setGetBranchType(1);
					ConnectionService.getInstance().addAction(mGetBranchEvent);
				}
			} else {
				if (mLocation != null) {
					String lat1 = Double.toString(mLocation.getLatitude());
					String lng1 = Double.toString(mLocation.getLongitude());
					proDialog = ProgressDialog.show(mContext, "",
							mContext.getResources().getString(R.string.shop2_loading),
							true, true);

					// 分店搜尋
					GetBranchEvent mGetBranchEvent = new GetBranchEvent(
							mContext, aid, moid, apid, null, null, null, null,
							lat1, lng1, null, null, null, null);
					mGetBranchEvent.setHandler(mHttpHandler);
					mGetBranchEvent.setGetBranchType(1);
					ConnectionService.getInstance().addAction(mGetBranchEvent);
				}
			}
			break;

		case R.id.close:
			// In the Taiwan path this closes the map dialog opened by DIALOG_MAP.
			if (Utility.isTaiwan()) {
				mMapDialog.dismiss();
			} else {
				mBaiduLayout.setVisibility(View.GONE);
			}
			break;

		case R.id.country_spinner:
			// 取得國家選項
			mInfoHandler.sendEmptyMessage(DIALOG_STATE);
			mSelectType = SELECT_STATE;
			mIsDefault = false;
			break;
		case R.id.city_spinner:
			mInfoHandler.sendEmptyMessage(DIALOG_CITY);
			mSelectType = SELECT_CITY;
			mIsDefault = false;
			break;
		// Without a city list the button does nothing, since there would be nothing to pick areas
		// from.
		case R.id.area_spinner:
			// 取得區域選項
			if (mCityObjs.isEmpty()) {
			} else {
				mInfoHandler.sendEmptyMessage(DIALOG_AREA);
				mSelectType = SELECT_AREA;
			}
			break;
		case R.id.branch_spinner:
			// 取得分店選項
			mIsLBS = false;
			mIsDefault = false;
			if (mBranchObjs.isEmpty()) {
			} else {
				mInfoHandler.sendEmptyMessage(DIALOG_BRANCH);
			}
			break;
		case R.id.btn_getloc:
			if (mSelcetBranch != null) {
				mInfoHandler.sendEmptyMessage(DIALOG_MAP);
			}
			break;
		case R.id.btn_start_buy:
			// The branch page gets the chosen branch's cps_id; aid comes from Utility.getAID()
			// rather than the field.
			if (mSelcetBranch != null) {
				Intent intent = new Intent(mContext,
						ShoppingBranchCertActivity.class);
				intent.putExtra("aid", Utility.getAID());
				intent.putExtra("moid", moid);
				intent.putExtra("apid", apid);
				intent.putExtra("cid", cid);
				intent.putExtra("title", title);
				intent.putExtra("cps_id", mSelcetBranch.cps_id);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.select_branch), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One class serves the state, city and area lists. The shared mSelectType decides which field
	 * each row shows and what a row click does, so it must match the dialog on screen.
	 */
	class CityAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<AreaObject> showList = new ArrayList<AreaObject>();

		public CityAdapter(Context context) {
			// Writes the outer view's mContext; init passes the same context, so the value does
			// not change.
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Stores the caller's list itself, not a copy.
		 */
		public void setCityDatas(List<AreaObject> datas) {
			showList = datas;
		}

		public int getCount() {
			return showList.size();
		}

		/**
		 * Rows handle their own clicks, so item lookup and ids are never needed and return
		 * placeholders.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			// Each call inflates a new row and ignores convertView; the holder is only attached as
			// a tag.
			View v = mInflater.inflate(R.layout.view_area_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.area_name);
			holder.layout = (RelativeLayout) v.findViewById(R.id.area_layout);
			v.setTag(holder);

			switch (mSelectType) {
			case SELECT_STATE:
				holder.name.setText(showList.get(position).state);
				break;
			case SELECT_CITY:
				holder.name.setText(showList.get(position).city);
				break;
			case SELECT_AREA:
				holder.name.setText(showList.get(position).area);
				break;
			default:
				break;
			}
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is decided by mSelectType when tapped, not when the row was drawn.
					switch (mSelectType) {
					case SELECT_STATE:
						mSelectDialog.dismiss();
						mCityName.setText("");
						mAreaName.setText("");
						mSelectAreaName = "";
						mSelectArea = "";
						mSelectCity = "";
						mBranchName.setText("");
						// Clearing the city and area ids keeps a later area branch query from
						// mixing the new state with the old city or area.
						smcid = "";
						smaid = "";
						mSelcetBranch = null;
						mLocalBtn.setVisibility(View.GONE);
						mSelectState = showList.get(pos).smsid;
						mCountryName.setText(showList.get(pos).state);
						smsid = showList.get(pos).smsid;
						// 搜尋城市
						BranchGetAreaEvent mGetCityEvent = new BranchGetAreaEvent(
								mContext, aid, sl_id, cid, smcoid, smsid,
								null, null);
						mGetCityEvent.setInfoType(2);
						mGetCityEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance()
								.addAction(mGetCityEvent);
						// Lets the city reply close the progress dialog shown just below.
						mIsPress = true;
						proDialog = ProgressDialog.show(mContext, "",
								mContext.getResources().getString(
										R.string.shop2_loading), true, true);
						break;
					case SELECT_CITY:
						mSelectDialog.dismiss();
						mCityName.setText("");
						mAreaName.setText("");
						mSelectAreaName = "";
						mSelectArea = "";
						mSelectCity = "";
						mBranchName.setText("");
						mSelcetBranch = null;
						mIsPress = true;
						mLocalBtn.setVisibility(View.GONE);
						// The area query just below is built from this new city id together with
						// the current smcoid and smsid.
						mSelectCity = showList.get(pos).smcid;
						smcid = showList.get(pos).smcid;
						mCityName.setText(showList.get(pos).city);
						BranchGetAreaEvent mGetAreaEvent = new BranchGetAreaEvent(
								mContext, aid, sl_id, cid, smcoid, smsid,
								mSelectCity, null);
						mGetAreaEvent.setInfoType(3);
						mGetAreaEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance()
								.addAction(mGetAreaEvent);
						proDialog = ProgressDialog.show(mContext, "",
								mContext.getResources().getString(
										R.string.shop2_loading), true, true);
						break;
					case SELECT_AREA:
						mSelectDialog.dismiss();
						mBranchName.setText("");
						mSelcetBranch = null;
						mIsPress = true;
						mLocalBtn.setVisibility(View.GONE);
						mSelectArea = showList.get(pos).smaid;
						mSelectAreaName = showList.get(pos).area;
						// All four ids now point to the picked area. The search below sends them
						// with null coordinates, and the reply replaces mBranchObjs.
						smaid = showList.get(pos).smaid;
						// 區域查店家
						GetBranchEvent mGetBranchEvent = new GetBranchEvent(
								mContext, aid, moid, apid, null, null, null,
								null, null, null, smcoid, smsid, smcid, smaid);
						mGetBranchEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(
								mGetBranchEvent);
						proDialog = ProgressDialog.show(mContext, "",
								mContext.getResources().getString(
										R.string.shop2_loading), true, true);
						break;
					default:
						break;
					}
				}
			});
			return v;
		}

	}

	/**
	 * Serves both the area branch list and the nearby list. mIsLBS picks the row layout and the
	 * click behaviour, so it must not change while a list is open.
	 */
	class BranchAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<BranchObject> showList;

		public void setBranchDatas(List<BranchObject> datas) {
			showList = datas;
		}

		public BranchAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// showList stays null until setBranchDatas runs; mInfoHandler always sets it before
			// binding.
			return showList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			View v;
			ViewHolder holder = new ViewHolder();
			// Nearby rows use a layout with an address line; area rows reuse the plain area row
			// layout.
			if (mIsLBS) {
				v = mInflater.inflate(R.layout.view_branch_list_item, null);
				holder.address = (TextView) v
						.findViewById(R.id.branch_address);
				holder.address.setText(showList.get(position).address);
			} else {
				v = mInflater.inflate(R.layout.view_area_list_item, null);
			}
			holder.name = (TextView) v.findViewById(R.id.area_name);
			holder.layout = (RelativeLayout) v.findViewById(R.id.area_layout);
			v.setTag(holder);
			holder.name.setText(showList.get(position).title);
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every pick records the branch and reveals the map button. In area mode the
					// dialog closes and the label updates; in nearby mode the branch page opens
					// directly.
					mSelcetBranch = showList.get(pos);
					mLocalBtn.setVisibility(View.VISIBLE);
					if (!mIsLBS) {
						mSelectDialog.dismiss();
						mBranchName.setText(showList.get(pos).title);
					} else {
						// 點選商家進商家頁面
						if (mSelcetBranch != null) {
							if (mSelectDialog.isShowing()) {
								mSelectDialog.dismiss();
							}
							Intent intent = new Intent(mContext,
									ShoppingBranchCertActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", moid);
							intent.putExtra("apid", apid);
							intent.putExtra("cid", cid);
							intent.putExtra("title", title);
							intent.putExtra("cps_id", mSelcetBranch.cps_id);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				}
			});
			return v;
		}

	}

	/**
	 * Holds the row's views as its tag; address is filled only for nearby rows.
	 */
	class ViewHolder {
		TextView name, address;
		RelativeLayout layout;
	}

	/**
	 * Returning null from getInfoWindow keeps the default window frame, while getInfoContents
	 * supplies the inner view.
	 */
	private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.view_map_content, null);
			TextView tvName = (TextView) v.findViewById(R.id.map_name);
			// Reads mSelcetBranch when the window is drawn, which is the branch whose marker
			// DIALOG_MAP just placed.
			tvName.setText(mSelcetBranch.address);
			return v;
		}

	}

}
