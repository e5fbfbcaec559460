/*
 * Shows a list of map places fetched in pages from the server, with an optional sort by distance
 * from the device. A GetMapEvent request goes through ConnectionService, and mHandler parses the
 * XML reply into MapObject rows that the inner MapAdapter draws. Pulling to refresh queues another
 * request from the running offset in start. The sort button starts location polling in mapHandler,
 * which stores the position in the static lat1/lng1 and then asks mGPSHandler to reorder
 * moduleList. getDistance reads those statics to label each row, and moduleList, isSort and
 * detectTimes are shared by the handlers and the adapter.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.MapViewActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetMapEvent;
import tw.dorlenor.com.a78.object.MapObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.DistanceComparator;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public class Type1MapListView extends RelativeLayout implements View.OnClickListener,
	LocationListener{
	private Context _context;
	private TextView mTitle;
	private Button mBack;
	private Button mSort;
	private RefreshListView mMapList;
	private MapAdapter mAdapter;
	private TextView text;
	private GoogleMap mMap;
	private List<MapObject> moduleList = new ArrayList<MapObject>();
	
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private boolean isSort = false;
	Location mLocation ;
	private LocationManager locationManager;
    private String provider;
    /**
     * Static, so every instance and getDistance see the same last fix; -1 in either field is read
     * as no fix yet.
     */
    static double lat1 = -1;
    static double lng1 = -1;
    /**
     * Also read by the adapter, which uses it to choose between the processing label and the dash
     * label for rows without a fix.
     */
    int detectTimes = 0;
    /**
     * Paging offset sent as a string with each request; mHandler advances it by each reply's
     * count.
     */
    private String start = "0";
	/**
	 * Message 0 polls the map's current location. It only acts under Utility.isTaiwan(), the only
	 * case in which init assigns mMap.
	 */
	Handler mapHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what==0 && Utility.isTaiwan()){
				// A null result means the my-location layer has no fix yet, which sends control to
				// the retry branch below. A non-null fix is not rescheduled, so each sort press
				// yields at most one fix.
				mLocation = mMap.getMyLocation();
				if(mLocation!=null){
					lat1 = mLocation.getLatitude();
					lng1 = mLocation.getLongitude();
					if(isSort)
						mGPSHandler.sendEmptyMessage(0);
				}else{
					// detectTimes counts the misses since sorting was last turned on. Once it
					// reaches 6, polling stops and the failure branch runs.
					detectTimes ++;
					if(detectTimes<6){
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					}else {
						// Clears the stored fix and turns sorting off, so the button label reverts
						// and rows hide their distance again.
						lat1 = -1;
						lng1 = -1;
						mSort.setText("排序");
						isSort = false;
						BelleRoLog.e("ERROR", "1");
						mAdapter.notifyDataSetChanged();
						Toast.makeText(_context, R.string.gps_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	private boolean mIsShow = false;
	/**
	 * Receives ConnectionService results and reacts only to GetMapEvent replies. On success,
	 * msg.obj is parsed as UTF-8 XML.
	 */
	EventHandler mHandler = new EventHandler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetMapEvent.class.getName())){
				// get data
				if(msg.what==ConnectionEvent.SUCCESS){
					{
		    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    			try {
		    				DocumentBuilder builder = factory.newDocumentBuilder();
		    				// never resolve external entities from the response
		    				builder.setEntityResolver(new EntityResolver() {
		    					@Override
		    					public InputSource resolveEntity(String publicId, String systemId) {
		    						return new InputSource(new StringReader(""));
		    					}
		    				});
		    				Document document =builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

		    				Element root = document.getDocumentElement(); 
		    				// Each list element becomes one MapObject appended to moduleList, so
		    				// successive pages accumulate rather than replace earlier rows.
		    				NodeList nodes = root.getElementsByTagName("list");
		    				for (int i=0; i < nodes.getLength(); i++) {
		    					Element mapElement = (Element) nodes.item(i);
		    					MapObject mMapObject = new MapObject();
		    					mMapObject.setMapContentData(mapElement.getChildNodes());
		    					moduleList.add(mMapObject);
		    				}
		    				mMapList.onRefreshComplete();
		    				int mCount=0;
		    				int mPage=0;
		    				// count and page stay 0 when their tags are absent. Refresh is
		    				// switched off only when count is below page, for example count 7 with
		    				// page 20. With both absent, 0 < 0 is false and refresh stays on.
		    				if(root.getElementsByTagName("count").item(0)!=null)
		    					mCount = Integer.valueOf(((Element) root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
		    				if(root.getElementsByTagName("page").item(0)!=null)
		    					mPage = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
		    				if(mCount<mPage){ 
		    					mMapList.setRefreshable(false);
		    				}else{ 
		    					mMapList.setRefreshable(true);
		    				}

		    				// Moves the offset forward by this reply's count, for example "20"
		    				// with count 7 becomes "27" for the next refresh.
		    				int count = Integer.valueOf(start);
		    				start=Integer.toString(count+mCount);
		    				
		    				mAdapter.notifyDataSetChanged();
		    			} catch (SAXException e) {
		    				e.printStackTrace();
		    				mMapList.onRefreshComplete();
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			} catch (ParserConfigurationException e) {
		    				e.printStackTrace();
		    			}
					}
				}else{
					mMapList.onRefreshComplete();
				}
			}
		}
		
	};
	public void setTitle(String title){
		mTitle.setText(title);
	}
	/**
	 * The ids are stored before init because init sends the first request with them.
	 */
	public Type1MapListView(Context context,AttributeSet attrs,String aid,String moid,String apid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	public Type1MapListView(Context context,String aid,String moid,String apid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	/**
	 * Inflates the layout into this view. On Taiwan it takes the map from the hosting
	 * FragmentActivity and enables its my-location layer, which mapHandler polls later. The
	 * background image loads asynchronously and is applied only if loading succeeds.
	 */
	private void init(Context context){
		this._context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_map_list, this, true);
		if(Utility.isTaiwan()){
			SupportMapFragment mapFragment2 = (SupportMapFragment) ((FragmentActivity) _context).getSupportFragmentManager()
			.findFragmentById(R.id.map2);
			mMap = mapFragment2.getMap();
			mMap.setMyLocationEnabled(true);
		}
		if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context,Utility.getAPPLayoutData().inside, new LoadCallback(){

				@Override
				public void result(int status, String id, Object object) {
					if(status==LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
						setBackgroundDrawable(drawable);	
					}
				}
			});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSort = (Button) findViewById(R.id.btn_share);
		mMapList = (RefreshListView) findViewById(R.id.map_list);
		mAdapter = new MapAdapter(_context);
		
		// The first request goes out with start still at "0".
		GetMapEvent mMapEvent = new GetMapEvent(_context,aid,moid,apid,start);
		mMapEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMapEvent);
	
		mMapList.setAdapter(mAdapter);	

		mBack.setOnClickListener(this);
		mSort.setOnClickListener(this);
		
		mMapList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
	           @Override
	           public void onRefresh() {
	        	   // Each refresh asks from the current start, so the reply is appended after the
	        	   // rows already loaded.
	        	   GetMapEvent mMapEvent = new GetMapEvent(_context,aid,moid,apid,start);
	       			mMapEvent.setHandler(mHandler);
	       			ConnectionService.getInstance().addAction(mMapEvent);
	           }
	    });
		
		
	}
	/**
	 * Reads moduleList directly, so the row count is always its size. getItem and getItemId return
	 * fixed values and nothing here uses them.
	 */
	class MapAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;

		public MapAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return moduleList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final int pos = position;
			// A TextView convertView is never reused; it is replaced by a freshly inflated row,
			// just like a null one.
			if(convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_type1_map_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_map_icon);
				holder.name = (TextView) convertView.findViewById(R.id.item_map_name);
				holder.address = (TextView) convertView.findViewById(R.id.item_map_address);
				holder.distance = (TextView) convertView.findViewById(R.id.item_map_distance);
				holder.layout= (RelativeLayout) convertView.findViewById(R.id.map_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(moduleList.get(pos).title);
			holder.address.setText(moduleList.get(pos).address);
			
			if(moduleList.get(pos).icon!=null && !moduleList.get(pos).icon.equals("")){
				holder.img.setPic(moduleList.get(pos).icon);
			}
			holder.img.setImageFitXY();
			// getDistance returns -1 when the place has no coordinates and -2 when there is no
			// device fix. Both show the processing label, except -2 after six misses, which shows
			// the dash. Otherwise values under 1000 show as whole metres and larger ones as
			// kilometres truncated to one decimal, for example 1567.8 becomes 1567, then 15 after
			// integer division by 100, then 1.5 km.
			double distance = getDistance(moduleList.get(pos));
			int show_distance = (int)distance;
			
			if(distance==-1 || (distance==-2 && detectTimes<6))
				holder.distance.setText("處理中…");
			else if(distance==-2 && detectTimes>=6)
				holder.distance.setText("- 公里");
			else if(distance < 1000)
				holder.distance.setText(Integer.toString(show_distance)+"公尺");
			else{
				float show_distance_float = (show_distance/100)/10f;
				holder.distance.setText(Float.toString(show_distance_float)+"公里");
			}
			// The distance label is visible only while sorting is on.
			if(isSort){
				holder.distance.setVisibility(View.VISIBLE);
			}else{
				holder.distance.setVisibility(View.GONE);
			}	
			holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the place on MapViewActivity with its fields as extras, only under
					// Utility.isTaiwan(); elsewhere a tap does nothing.
					if(Utility.isTaiwan()){
						Intent mIntent1 = new Intent(_context, MapViewActivity.class);
						mIntent1.putExtra("lat",moduleList.get(pos).lat);
						mIntent1.putExtra("lng",moduleList.get(pos).lng);
						mIntent1.putExtra("title",moduleList.get(pos).title);
						mIntent1.putExtra("img",moduleList.get(pos).icon);
						mIntent1.putExtra("content",moduleList.get(pos).memo);
						mIntent1.putExtra("tel",moduleList.get(pos).tel);
						_context.startActivity(mIntent1);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
					
				}
			});
			return convertView;
		}

	}
	class ViewHolder{
		TextView name;
		RelativeLayout layout;
		TextView address;
		TextView distance;
		PicImageView img;
	}
	/**
	 * Parses the place's coordinates as floats, and either being 0.0 gives -1. If the place has
	 * coordinates but lat1 or lng1 is still -1, the result is -2. Otherwise it returns the metres
	 * between the place and the stored fix from Location.distanceBetween.
	 */
	public static double getDistance(MapObject mStoreObject){
		double distance = -1;
		double lon =Float.parseFloat(mStoreObject.lng);
    	double lat =Float.parseFloat(mStoreObject.lat);
    	if(lat!=0.0 && lon!=0.0){
    		if(lat1!=-1 && lng1!=-1){
    			float[] results = new float[3];
    	        Location.distanceBetween(lat, lon, lat1, lng1, results);
    	        BelleRoLog.d("distance = " + Integer.toString((int)results[0]));
    	        distance=results[0];
    		}else{
    			distance=-2;
    		}
    	}
        return distance;
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}else if(view.getId() == R.id.btn_share){
			// Turning sorting on resets the miss count and polls at once. Turning it off cancels a
			// queued sort but keeps the current order; a poll already queued may still update
			// lat1/lng1, but it will not sort because isSort is false.
			if(!isSort){
				mSort.setText("取消");
				isSort = true;
				detectTimes = 0;
				mapHandler.sendEmptyMessage(0);
				
			}else{
				mSort.setText("排序");
				isSort = false;
				BelleRoLog.e("ERROR","0");
				mAdapter.notifyDataSetChanged();
				mGPSHandler.removeMessages(0);
			}
		}
	}
	/**
	 * Message 0 sorts moduleList with DistanceComparator.ORDER_DISTANCE_DESC. A comparator
	 * exception is printed and the list is redrawn anyway.
	 */
	Handler mGPSHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what==0){
				try{
					Collections.sort(moduleList,new DistanceComparator(DistanceComparator.ORDER_DISTANCE_DESC));
				}catch(Exception e){
					e.printStackTrace();
				}
				BelleRoLog.e("ERROR", "3");
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The LocationListener callbacks are empty; positions come only from polling the map in
	 * mapHandler.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
