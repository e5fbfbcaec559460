/*
 * Lists houses fetched from a server, either as markers on a map or as a paged pull-to-refresh
 * list, with tabs to switch between the two. onCreate wires the views and listeners, then posts to
 * mapHandler, which polls for the device location. Camera moves, tab taps, pull-to-refresh and a
 * returned search each queue a GetHouseListEvent or, once a search has come back with RESULT_OK, a
 * HouseQueryEvent on ConnectionService. Every reply comes back to mHandler, which parses the XML.
 * The request type carried in arg1 decides what happens next: type 1 appends rows to mHouseList
 * for the list, and type 2 rebuilds the markers along with the parallel lists mHouseMapList,
 * mLocList and mImages. A marker tap picks its house from those lists by index, for the info
 * window and the detail screen.
 */
package tw.dorlenor.com.a78;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetHouseListEvent;
import tw.dorlenor.com.a78.connection.event.HouseQueryEvent;
import tw.dorlenor.com.a78.object.HouseObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;

public class HouseActivity extends FragmentActivity implements View.OnClickListener{
	private TextView mTabMap;
	private TextView mTabList;
	private Button mBack;
	private Button mSearch;
	private TextView mTitle;
	private TextView mBlankMsg;
	/**
	 * The selected state of this layout doubles as the current tab: selected means the map is
	 * showing, not selected means the list is showing.
	 */
	private LinearLayout mTab;
	private RelativeLayout mMapLayout;
	private RefreshListView mDataList;
	private HouseAdapter mAdapter;
	/**
	 * Starts as the intent extra, then is overwritten by the cid element of every successful
	 * server reply.
	 */
	private String cid;
	/**
	 * A single MarkerOptions is reused for every marker; its position and icon are reset before
	 * each addMarker call.
	 */
	private  MarkerOptions mMarker;
	private String aid;
	private String apid;
	private String moid;
	private EventInfoWindowAdapter mInfoAdapter;
	private GoogleMap mMap;
	/**
	 * Device position read from the map. It falls back to a 0,0 location when polling gives up, or
	 * when a map reply arrives before any position is known.
	 */
	private Location location;
	/**
	 * Center of the visible area that last triggered a map request. It starts out as the same
	 * object as location, so the first camera change always requests.
	 */
	private Location mTmpLocation;
	private LatLng latLng;
	/**
	 * House of the most recently tapped marker; read by the info window and by the info window
	 * click.
	 */
	private HouseObject mSelectObj;
	
	private  PicImageView image;
	String iconUrl;
	private String title;
	
	/**
	 * Set to true only in onActivityResult. From then on every request is a HouseQueryEvent built
	 * from the search criteria held in Utility.
	 */
	private boolean mIsSearchFilter = false;
	
	private List<HouseObject> mHouseList = new ArrayList<HouseObject>();
	/**
	 * These three lists are parallel: index i holds the i-th house on the map, its LatLng and its
	 * preloaded image. They are filled and cleared together by a type 2 reply.
	 */
	private List<HouseObject> mHouseMapList = new ArrayList<HouseObject>();
	private List<LatLng> mLocList = new ArrayList<LatLng>();
	private List<PicImageView> mImages = new ArrayList<PicImageView>();
	/**
	 * Counts failed location polls; after the sixth failure mapHandler gives up.
	 */
	private int detectTimes;
	public final static int REQUEST_SEARCH = 1001;
	/**
	 * Paging offset for the list, kept as a string. Each page's count advances it, and it resets
	 * to "0" whenever the list restarts.
	 */
	private String start_count = "0";
	/**
	 * Center of the last requested map area, and its width in meters (distanceTo returns meters).
	 * The list requests reuse the same range.
	 */
	private String showMapLat = "0";
	private String showMapLng = "0";
	private String showRange = "0";
	/**
	 * Center of the searched area, taken from Utility when a search returns.
	 */
	private String showListLat = "0";
	private String showListLng = "0";
	private InterstitialAd interstitial;
	private AdView mAdView;
	private float mTmpZoom;
	/**
	 * Taken from the optional sl_id element of a reply and passed on to the search screen.
	 */
	private String mSl_Id; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the application's activity stack; onDestroy removes it again.
		AppMakerApplication.activityStack.add(this);
		setContentView(R.layout.activity_house);
		
		mTabMap = (TextView) findViewById(R.id.tab_map);
		mTabList = (TextView) findViewById(R.id.tab_list);
		mBlankMsg= (TextView)findViewById(R.id.blank_msg);
		mTab = (LinearLayout) findViewById(R.id.tab);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mMapLayout = (RelativeLayout) findViewById(R.id.map_layout);
		mDataList = (RefreshListView) findViewById(R.id.data_list);
		mBack = (Button) findViewById(R.id.btn_back);
		mSearch = (Button) findViewById(R.id.btn_search);
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		
		
		mTabMap.setOnClickListener(this);
		mTabList.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		
		// Starts on the map tab.
		mTab.setSelected(true);
		
		// These extras are passed unchanged into every request and into the detail screen.
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		title = getIntent().getStringExtra("title"); 
		cid = getIntent().getStringExtra("cid");
	
		mTitle.setText(title);
		
		mInfoAdapter = new EventInfoWindowAdapter();
		mAdapter = new HouseAdapter(HouseActivity.this);
		mDataList.setAdapter(mAdapter);
		mMarker = new MarkerOptions();
		
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setInfoWindowAdapter(mInfoAdapter);
		mMap.setMyLocationEnabled(true);
		
		//取得現在的位置
		mapHandler.sendEmptyMessage(0);
		// Pull-to-refresh loads the next page from start_count as a type 1 (list) request. The
		// search event takes longitude before latitude, while the plain event takes latitude
		// first.
		mDataList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mIsSearchFilter){
					HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showListLng,showListLat,showRange,start_count);
					query.setHandler(mHandler);
					query.setType(1);
					ConnectionService.getInstance().addAction(query);		
				}else{
					GetHouseListEvent mHouseEvent = new GetHouseListEvent(HouseActivity.this, aid, apid,moid, showMapLat,showMapLng,showRange, Integer.toString(1),start_count);
					mHouseEvent.setType(1);
					mHouseEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mHouseEvent);
				}
			}
		});
		// Camera moves are ignored until a location exists, real or fallback. dis is half the
		// visible width, measured from the center to the middle of the left edge. A new request
		// goes out when the center has moved at least dis, on the first move, or on any zoom
		// change. For example, if the view is 4 km wide, dis is 2000 m and the range sent is
		// "4000.0". A 1 km pan then triggers no request, while a 2 km pan does.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition pos) {
				if (location != null) {
					VisibleRegion vr = mMap.getProjection().getVisibleRegion();
					Location leftMiddle = new Location("left");
					Location center = new Location("center");
					center.setLatitude((vr.farLeft.latitude + vr.nearLeft.latitude) / 2.0);
					center.setLongitude((vr.nearLeft.longitude + vr.nearRight.longitude) / 2.0);
					leftMiddle.setLatitude((vr.farLeft.latitude + vr.nearLeft.latitude) / 2.0);
					leftMiddle.setLongitude(vr.nearLeft.longitude);
					float dis = center.distanceTo(leftMiddle);
					if(mTmpLocation.distanceTo(center) >=dis || location==mTmpLocation || mTmpZoom!=pos.zoom){
						mTmpLocation = center;
						mTmpZoom = pos.zoom;
						showMapLat = Double.toString(center.getLatitude());
						showMapLng = Double.toString(center.getLongitude());
						showRange = Float.toString(2.0f*dis);
						if(mIsSearchFilter){
							// Map requests pass no start count, so they are not paged. Type 2
							// makes mHandler rebuild the markers.
							HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showMapLng,showMapLat,showRange,null);
							query.setHandler(mHandler);
							query.setType(2);
							ConnectionService.getInstance().addAction(query);		
						}else{
							GetHouseListEvent mHouseEvent = new GetHouseListEvent(HouseActivity.this, aid, apid,moid, Double.toString(center.getLatitude()),Double.toString(center.getLongitude()),Float.toString(2.0f*dis), Integer.toString(2),null);
							mHouseEvent.setHandler(mHandler);
							mHouseEvent.setType(2);
							ConnectionService.getInstance().addAction(mHouseEvent);
						}
					}
				}
			}
		});
		
		// Matches the tapped marker to a house by position, within 0.0001 degrees on each axis,
		// and uses that index in all three parallel lists. A marker with no match, such as the
		// current-location marker, leaves the previous selection in place.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker maker) {
				for(int i=0;i<mLocList.size();i++){
					if(Math.abs(maker.getPosition().latitude - mLocList.get(i).latitude)<0.0001 && Math.abs(maker.getPosition().longitude - mLocList.get(i).longitude)<0.0001){
						mSelectObj = mHouseMapList.get(i);
						image = mImages.get(i);
						iconUrl = mHouseMapList.get(i).icon;	
						break;
					}
				}
				// Returning false keeps the map's default behavior, so the info window still
				// opens. The selection is therefore set before getInfoContents runs.
				return false;
			}
		});

		// Opens the detail screen for the selected house. The house coordinates go in as
		// latDes/lngDes and the device coordinates as lat/lng.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				if(mSelectObj != null){
					Intent mIntent = new Intent(HouseActivity.this, HouseDetailActivity.class);
					mIntent.putExtra("aid", aid);
					mIntent.putExtra("title", title);
					mIntent.putExtra("cid", cid);
					mIntent.putExtra("apid", apid);
					mIntent.putExtra("moid", moid);
					mIntent.putExtra("ho_id", mSelectObj.ho_id);
					mIntent.putExtra("latDes", mSelectObj.lat);
					mIntent.putExtra("lngDes", mSelectObj.lng);
					mIntent.putExtra("lat", location.getLatitude());
					mIntent.putExtra("lng",  location.getLongitude());
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		mAdView = new AdView(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
		// Ads load only when the layout data's ad_google_switch is "1". The interstitial is shown
		// as soon as it finishes loading.
		if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
			//全螢幕廣告
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			//監聽廣告載入完成
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					displayInterstitial();
				}
				public void onAdClosed() {
					
				};
			});
			
			
			// 下方廣告
			if (mAdView != null) {	
				mAdView.loadAd(adRequest);
			} else {
				Toast.makeText(getApplicationContext(), "this is null!!!", Toast.LENGTH_LONG).show();
			}	
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending location poll so the handler does not run after the activity is gone.
		// Then it clears the search and location state that this screen's requests read from
		// Utility.
		mapHandler.removeCallbacksAndMessages(null);
		AppMakerApplication.activityStack.remove(this);
		Utility.clearSearchContent();
		Utility.clearLoactionList();
		Utility.cleanSelectLocation();
	}

	/**
	 * Handles message 0, the location poll. On success it clears the markers and the position and
	 * image lists, marks the device position and animates to zoom 13. Without a search, that
	 * camera move makes onCameraChange send the first map request, because mTmpLocation is still
	 * the same object as location. With a search, the query is sent here directly.
	 */
	Handler mapHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what==0){
				location = mMap.getMyLocation();	
				if(location!=null){
					mTmpLocation = location;
					mMap.clear();	
					if(!mLocList.isEmpty()){
						mLocList.clear();
					}
					if(!mImages.isEmpty()){
						mImages.clear();
					}
					mMarker.position(new LatLng(location.getLatitude(),location.getLongitude()));
					mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_now_location));
					mMap.addMarker(mMarker);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()),13));
					if(mIsSearchFilter){
						HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showMapLng,showMapLat,showRange,null);
						query.setHandler(mHandler);
						query.setType(2);
						ConnectionService.getInstance().addAction(query);		
					}
				}else{
					// Reschedules every 3 seconds, so there are six attempts in total, about 15
					// seconds. After that a 0,0 location is used, so camera changes start issuing
					// requests, and the user is told the position is unavailable.
					detectTimes ++;
					if(detectTimes < 6){
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					}else{
						if(location == null){
							location = new Location("dummyprovider");
							location.setLatitude( 0.0);
							location.setLongitude( 0.0);
							mTmpLocation = location;
						}
						Toast.makeText(HouseActivity.this, getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	/**
	 * Only handles successful replies to the two house events. msg.obj is the XML body as a
	 * string, parsed as UTF-8 with entity expansion turned off. Each list2 element is one house.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetHouseListEvent.class.getName()) || getClassName(msg).equals(HouseQueryEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					Element element;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList nodes =null;
						nodes =	root.getElementsByTagName("list2");
						// The refresh indicator is stopped for both reply types, as soon as the
						// body has parsed.
						mDataList.onRefreshComplete();
						cid = ((Element)root.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
						if(root.getElementsByTagName("sl_id").item(0)!=null){
							mSl_Id = ((Element)root.getElementsByTagName("sl_id").item(0)).getFirstChild().getNodeValue();
						}
						HouseObject mObj;
					 	// arg1 carries the type set on the event: 1 means the list, 2 means the
					 	// map.
					 	switch (msg.arg1) {
						case 1:
							{
								if(nodes.getLength()>0){
									// count defaults to 0 and page to 8 when the reply omits them.
									// A count below page marks the last page and turns
									// pull-to-refresh off. For example, start "0" with count 8 and
									// page 8 gives start "8" and keeps refresh on. A following
									// count of 3 gives "11" and turns refresh off.
									int mCount = 0;
									int mPage = 8;
									if(root.getElementsByTagName("count").item(0)!=null){
										mCount =  Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
									}
									if(root.getElementsByTagName("page").item(0)!=null){
										mPage =  Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
									}
									if(mCount < mPage){
										mDataList.setRefreshable(false);
									}else{
										mDataList.setRefreshable(true);
									}
									int count = Integer.valueOf(start_count);
									start_count = Integer.toString(count+mCount);
									
									mDataList.setVisibility(View.VISIBLE);
									mBlankMsg.setVisibility(View.GONE);
									for (int i = 0; i < nodes.getLength(); i++) {
										element = (Element) nodes.item(i);
										mObj = new HouseObject();
										mObj.setHouseData(element.getChildNodes());
										mHouseList.add(mObj);
									}
									mDataList.setVisibility(View.VISIBLE);
									mBlankMsg.setVisibility(View.GONE);
								}else{
									// An empty page shows the blank message only when it is the
									// first page. An empty later page leaves the rows already
									// loaded.
									if(nodes.getLength()==0){
										if(start_count.equals("0")){
											mDataList.setVisibility(View.GONE);
											mBlankMsg.setVisibility(View.VISIBLE);
										}
									}
								}
							}
							mAdapter.notifyDataSetChanged();
							break;
						case 2:
							{
								// A map reply replaces everything. It clears the parallel lists
								// and the markers, re-adds the current-location marker, and then
								// adds a red marker and a preloaded image for each house, in reply
								// order.
								if(!mLocList.isEmpty()){
									mLocList.clear();
								}
								if(!mHouseMapList.isEmpty()){
									mHouseMapList.clear();
								}
								if(!mImages.isEmpty()){
									mImages.clear();
								}
								mMap.clear();
								
								// Ensures location is not null before it is read for the marker,
								// using the same 0,0 fallback as mapHandler.
								if(location == null){
									location = new Location("dummyprovider");
									location.setLatitude( 0.0);
									location.setLongitude( 0.0);
									mTmpLocation = location;
								}
								mMarker.position(new LatLng(location.getLatitude(),location.getLongitude()));
								mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_now_location));
								mMap.addMarker(mMarker);
								
								for (int i = 0; i < nodes.getLength(); i++) {
									element = (Element) nodes.item(i);
									mObj = new HouseObject();
									mObj.setHouseData(element.getChildNodes());
									mHouseMapList.add(mObj);
									latLng = new LatLng(Double.parseDouble(mObj.lat), Double.parseDouble(mObj.lng));
									mLocList.add(latLng);
									mMarker.position(latLng);
									mMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
									mMap.addMarker(mMarker);
									image = new PicImageView(HouseActivity.this);
									image.setPic(mObj.icon);
									mImages.add(image);
								}
							}	
							break;	
						}
					 	cid = ((Element)root.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
					} catch (SAXException e) {
						e.printStackTrace();
						mDataList.onRefreshComplete();
						// A body that fails to parse on the first list page shows the blank
						// message instead of an empty list.
						if(msg.arg1 == 1 && start_count.equals("0")){
							mDataList.setVisibility(View.GONE);
							mBlankMsg.setVisibility(View.VISIBLE);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_search:
			// Opens the search screen for a result; onActivityResult handles what comes back.
			Intent mIntent = new Intent(this,HouseSearchOneActivity.class);
			mIntent.putExtra("aid", aid);
			mIntent.putExtra("cid", cid);
			mIntent.putExtra("apid", apid);
			mIntent.putExtra("moid", moid);
			mIntent.putExtra("cid", cid);
			mIntent.putExtra("sl_id", mSl_Id);
			startActivityForResult(mIntent, REQUEST_SEARCH);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Acts only when switching away from the list. Under a search, the map request is centered
		// on the searched area rather than on the map center.
		case R.id.tab_map:
			if(mTab.isSelected()){
			}else{
				mTab.setSelected(true);
				mTabMap.setTextColor(getResources().getColor(R.color.white));
				mTabList.setTextColor(getResources().getColor(R.color.branch_goods_info_text));
				mDataList.setVisibility(View.GONE);
				mBlankMsg.setVisibility(View.GONE);
				mMapLayout.setVisibility(View.VISIBLE);
				if(mIsSearchFilter){
					HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showListLng,showListLat,showRange,null);
					query.setHandler(mHandler);
					query.setType(2);
					ConnectionService.getInstance().addAction(query);		
				}else{
					GetHouseListEvent mHouseEvent = new GetHouseListEvent(HouseActivity.this, aid, apid,moid, showMapLat,showMapLng,showRange, Integer.toString(2),null);
					mHouseEvent.setType(2);
					mHouseEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mHouseEvent);
				}
			}
			break;		
		// Acts only when switching away from the map. It resets the paging and the rows, then
		// requests the first page around the last map center and range, or around the search area
		// when a search is active.
		case R.id.tab_list:
			if(mTab.isSelected()){
				mTab.setSelected(false);
				mTabMap.setTextColor(getResources().getColor(R.color.branch_top_bar_text));
				mTabList.setTextColor(getResources().getColor(R.color.white));
				mMapLayout.setVisibility(View.GONE);
				mDataList.setVisibility(View.VISIBLE);
				start_count = "0";
				if(!mHouseList.isEmpty()){
					mHouseList.clear();
				}
				if(mIsSearchFilter){
					HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showListLng,showListLat,showRange,start_count);
					query.setHandler(mHandler);
					query.setType(1);
					ConnectionService.getInstance().addAction(query);		
				}else{
					GetHouseListEvent mHouseEvent = new GetHouseListEvent(HouseActivity.this, aid, apid,moid, showMapLat,showMapLng,showRange, Integer.toString(1),start_count);
					mHouseEvent.setType(1);
					mHouseEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mHouseEvent);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK reply starts a search. The search area
		// center arrives as strings and is parsed for the camera.
		switch (resultCode) {
		case HouseActivity.RESULT_OK:
			mIsSearchFilter = true;
			showListLat = Utility.getSearchAreaLat();
			showListLng = Utility.getSearchAreaLng();
			if(!mHouseList.isEmpty()){
				mHouseList.clear();
				mAdapter.notifyDataSetChanged();
			}
			start_count = "0";
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(showListLat),Double.parseDouble(showListLng)),13));
			// Requests the first page of search results as a list.
			HouseQueryEvent query = new HouseQueryEvent(HouseActivity.this,aid,apid,cid,moid,Utility.getSearchData(),Utility.getSearchCounty(),Utility.getSearchState(),Utility.getSearchCity(),Utility.getSearchArea(),showListLng,showListLat,showRange,start_count);
			query.setHandler(mHandler);
			query.setType(1);
			ConnectionService.getInstance().addAction(query);		
			mTab.setSelected(false);
			mTabMap.setTextColor(getResources().getColor(R.color.branch_top_bar_text));
			mTabList.setTextColor(getResources().getColor(R.color.white));
			mMapLayout.setVisibility(View.GONE);
			// Both the map and the list are hidden here. The type 1 reply makes the list or the
			// blank message visible again.
			mDataList.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Builds list rows from mHouseList. getItem and getItemId return placeholders, so each row
	 * carries its own click listener instead.
	 */
	class HouseAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		public HouseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mHouseList.size();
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
			final int pos = position;
			ViewHolder holder;
			// A recycled TextView cannot hold the row layout, so it is replaced with a newly
			// inflated row just like a null view.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_house_info_list_item, null);
				holder = new ViewHolder();
					
				holder.img = (PicImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.spec = (TextView) convertView.findViewById(R.id.spec);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(!mHouseList.get(position).icon.equals("")){
				holder.img.setPic(mHouseList.get(position).icon);
				ImageView mPic = (ImageView) holder.img.findViewById(R.id.pic_imageView);
				mPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				ImageView mPic = (ImageView) holder.img.findViewById(R.id.pic_imageView);
				Picasso.with(HouseActivity.this).cancelRequest(mPic);
				mPic.setImageResource(R.drawable.album_loading);
			}							
			holder.title.setText(mHouseList.get(position).ho_name);
			holder.address.setText(mHouseList.get(position).ho_address);
			holder.price.setText(mHouseList.get(position).intro1+"/"+mHouseList.get(position).intro2);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					// pos is captured so the click uses this row's house. The second title extra
					// replaces the first with the house name.
					Intent mIntent = new Intent(HouseActivity.this, HouseDetailActivity.class);
					mIntent.putExtra("aid", aid);
					mIntent.putExtra("title", title);
					mIntent.putExtra("cid", cid);
					mIntent.putExtra("apid", apid);
					mIntent.putExtra("moid", moid);
					mIntent.putExtra("title", mHouseList.get(pos).ho_name);
					mIntent.putExtra("ho_id", mHouseList.get(pos).ho_id);
					mIntent.putExtra("latDes", mHouseList.get(pos).lat);
					mIntent.putExtra("lngDes", mHouseList.get(pos).lng);
					// location is read when the row is clicked; without one the detail has none.
					if(location != null){
					mIntent.putExtra("lat", location.getLatitude());
					mIntent.putExtra("lng",  location.getLongitude());
					}
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's subviews and is stored as the row's tag.
	 */
	class ViewHolder {
		PicImageView img;
		TextView title;
		TextView address;
		TextView price;
		TextView spec;
	}
	
	/**
	 * Returning null from getInfoWindow keeps the map's default window frame and asks
	 * getInfoContents for the inner view.
	 */
	private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {	
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View mWindow = null;
			PicImageView img;
			TextView title;
			TextView address;
			TextView price;
			// Marker and device positions are compared after formatting to at most four decimals.
			// For example, 25.033964 becomes "25.034", so positions that differ only beyond that
			// count as the same place.
			NumberFormat formatter = new DecimalFormat("#.####"); 
			String makerLat = formatter.format(marker.getPosition().latitude);
			String makerLng = formatter.format(marker.getPosition().longitude);
			String myLat = formatter.format(location.getLatitude());
			String myLng = formatter.format(location.getLongitude());
			// A custom view is built unless the marker is at the user's location. Otherwise null is
			// returned and the map falls back to its default contents.
			if(!(makerLat.equals(myLat) && makerLng.equals(myLng))){
				mWindow = getLayoutInflater().inflate(R.layout.view_house_info_list_item, null);
				img = (PicImageView) mWindow.findViewById(R.id.img);
				title = (TextView) mWindow.findViewById(R.id.title);
				address = (TextView) mWindow.findViewById(R.id.address);
				price = (TextView) mWindow.findViewById(R.id.price);
				TextView view = (TextView)mWindow.findViewById(R.id.spec);
				// The image comes from iconUrl and the text from mSelectObj, both set by the
				// marker click listener just before this runs.
				img.setPic(iconUrl);
				ImageView mPic = (ImageView) img.findViewById(R.id.pic_imageView);
				mPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(mSelectObj!=null){
					title.setText(mSelectObj.ho_name);
					address.setText(mSelectObj.ho_address);
					price.setText(mSelectObj.intro1+"/"+mSelectObj.intro2);
				}	
			}
			return mWindow;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M023");
		if( LCRMUtility.getUserAccount(this) != null ) {
			easyTracker.set("userId", LCRMUtility.getUserAccount(HouseActivity.this).card_num);
		}
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	/**
	 * Called from the ad listener once loading finishes, so isLoaded is normally true; otherwise
	 * an error toast is shown.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}else{
			Toast.makeText(HouseActivity.this, R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}

}
