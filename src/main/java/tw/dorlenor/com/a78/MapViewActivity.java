/*
 * Shows one place on a Google map, taken from string extras of the launching intent, and offers
 * directions, a phone call and a detail screen for it. onCreate parses the destination
 * coordinates, drops a marker with a custom info window and starts location updates. Each update
 * in onLocationChanged stores the device position in lat1/lng1 and adds a marker. The share and
 * navigation buttons then build the same directions URL, adding the stored start point only once a
 * fix has arrived. The activity joins the application's activity stack on create and leaves it,
 * along with its location listener, on destroy.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;

/**
 * Acts as its own click listener for the back, share, navigation and call controls, and as the
 * LocationListener passed to requestLocationUpdates.
 */
public class MapViewActivity extends FragmentActivity implements View.OnClickListener,
		LocationListener {
	private TextView mTitle;
	private Button mBack;
	private Button mShare;
	private String mLng;
	private String mLat;
	private ImageView mNav;
	private ImageView mCall;
	private GoogleMap mMap;
	/**
	 * Default to empty strings so that an absent extra still leaves a non-null value; an empty tel
	 * also hides the call button.
	 */
	private String mapName = "";
	private String imgPath = "";
	private String content = "";
	private String tel = "";
	
	/**
	 * Last device position from onLocationChanged; -1 for both means no fix yet, and onClick
	 * treats the position as missing only while both still equal -1.
	 */
	double lat1 = -1;
	double lng1 = -1;
	/**
	 * Destination coordinates parsed from the lat/lng extras in onCreate and used for the marker,
	 * the camera and every directions URL.
	 */
	double lat;
	double lng;

	@Override
	protected void onDestroy() {

		// Pairs with the add in onCreate; the removeUpdates call after it stops this activity from
		// receiving fixes once destroyed.
		AppMakerApplication.activityStack.remove(this);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view to Google Analytics with a fixed screen name and app id, plus the
		// signed-in account's card number as user id when there is an account.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M017");
	    
	    if (LCRMUtility.getUserAccount(this) != null) {
	        easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
	    }
	    
	    easyTracker.set("aid", "78");
	    easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_type1_mapview);
		AppMakerApplication.activityStack.add(this);
		// Looks the map up from the SupportMapFragment in the layout, so setContentView must run
		// first.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		mNav = (ImageView) findViewById(R.id.map_nav);
		mCall = (ImageView) findViewById(R.id.map_call);
		mNav.setOnClickListener(this);
		mCall.setOnClickListener(this);

		// Each extra overwrites its field only when present; otherwise the defaults above remain,
		// and mLat and mLng stay null.
		if (getIntent().getStringExtra("lat") != null) {
			mLat = getIntent().getStringExtra("lat");
		}
		if (getIntent().getStringExtra("lng") != null) {
			mLng = getIntent().getStringExtra("lng");
		}
		if (getIntent().getStringExtra("title") != null) {
			mapName = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("img") != null) {
			imgPath = getIntent().getStringExtra("img");
		}
		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}
		if(getIntent().getStringExtra("tel") != null) {
			tel = getIntent().getStringExtra("tel");
		}
		// Hides the call button when no number came in or the caller passed isTel=false; a missing
		// isTel extra counts as true, so a number alone is enough to show it.
		if(tel.equals("") || !getIntent().getBooleanExtra("isTel", true)) {
			mCall.setVisibility(View.GONE);
		}
		
		if (mapName != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Criteria criteria = new Criteria();
		// Prefers GPS when both providers are on, and a minimum time and distance of 0 asks for
		// every update. With neither provider enabled no listener is registered, and lat1/lng1
		// keep their -1 defaults.
		if (isGPSEnabled || isNetworkEnabled)
			locManager.requestLocationUpdates(isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, this);
		// Parsed as float and then widened to double, so precision is that of a float (about seven
		// significant digits), and String.valueOf in the URLs may print extra trailing digits.
		lng = Float.parseFloat(mLng);
		lat = Float.parseFloat(mLat);
		if(mMap == null){
			System.out.println("map is null");
		}
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		// Destination marker; its info window contents come from EventInfoWindowAdapter, which
		// shows mapName rather than this empty title.
		Marker m = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
				.title(""));

		// Shows the my-location dot but hides the built-in button that re-centres the map on it.
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Zoom 16 centres the camera on the destination at street scale.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
		mMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
		// Opened right away so the place name shows without a tap; it follows setInfoWindowAdapter
		// so the custom contents are used.
		m.showInfoWindow();
		// Tapping the info window opens MapDetailActivity with the image path, name and content
		// read from the extras, sliding in from the left.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent mIntent = new Intent(MapViewActivity.this, MapDetailActivity.class);
				mIntent.putExtra("path", imgPath);
				mIntent.putExtra("title", mapName);
				mIntent.putExtra("content", content);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
	}

	/**
	 * Supplies only the inner contents of the info window. Because getInfoWindow returns null, the
	 * map keeps its default frame and calls getInfoContents, which inflates a fresh view showing
	 * mapName for whichever marker's window opens, including the start markers.
	 */
	private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			View mWindow = getLayoutInflater().inflate(R.layout.view_map_content, null);

			TextView name = (TextView) mWindow.findViewById(R.id.map_name);

			name.setText(mapName);
			return mWindow;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

	
	@Override
	protected void onResume() {
		// Points ConnectionService's error messages at this activity while it is in front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Back closes the screen with a right-slide animation; share and map_nav both open the
		// same directions URL through ACTION_VIEW.
		if (view.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if (view.getId() == R.id.btn_share){
			
			// Without a fix only daddr is sent, leaving the start point to the maps app. %20
			// separates latitude and longitude: for lat 25.03 and lng 121.56 this gives
			// daddr=25.03%20121.56, with the digits as String.valueOf prints them.
			if(lat1 == -1 && lng1 == -1){
			Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d"
					+ "&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng)
					+ "&hl=en");
			
			Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

			startActivity(intent);
			}else{
				// With a fix, the latest stored device position goes in as saddr, so the route
				// starts where the device was at its last update.
				Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d"
						+ "&saddr=" + String.valueOf(lat1) + "%20" + String.valueOf(lng1)
						+ "&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng)
						+ "&hl=en");
				
				Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

				startActivity(intent);
			}
		}else if (view.getId() == R.id.map_nav){
			if(lat1 == -1 && lng1 == -1){
				Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d"
						+ "&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng)
						+ "&hl=en");
				
				Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

				startActivity(intent);
				}else{
					Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d"
							+ "&saddr=" + String.valueOf(lat1) + "%20" + String.valueOf(lng1)
							+ "&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng)
							+ "&hl=en");
					
					Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

					startActivity(intent);
				}
		}else if (view.getId() == R.id.map_call){
			// Asks for confirmation while showing the number; only OK places the call, and cancel
			// just closes the dialog.
			if (!tel.equals("")) {
				String msg = tel;
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String dialogMessage = msg;
				dialog.setMessage(dialogMessage);
				String cancelButtonText = getResources().getString(R.string.dialog_cancel);
				String okButtonText = getResources().getString(R.string.dialog_ok);
				dialog.setNegativeButton(cancelButtonText, null);
				dialog.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials the tel: URI directly instead of opening the dialer.
						Intent dialIntent = new Intent();
						dialIntent.setAction(Intent.ACTION_CALL);
						dialIntent.setData(Uri.parse("tel:" + tel));
						startActivity(dialIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				dialog.show();
			}
		}

	}

	/**
	 * Called for each fix from the provider chosen in onCreate. Every call adds another azure
	 * start marker and leaves the earlier ones on the map, while lat1/lng1 are overwritten so the
	 * next directions request uses the newest position.
	 */
	@Override
	public void onLocationChanged(Location location) {
	    lat1 = location.getLatitude();
	    lng1 = location.getLongitude();

		// 產生LatLng物件來放置經緯度
	    LatLng coordinate = new LatLng(lat1, lng1);

		Marker m = mMap.addMarker(new MarkerOptions().position(coordinate)
				.title("Start")
				.snippet("Inizio del percorso")
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
	  
	}

	/**
	 * Provider state changes are not handled, so updates stay on the provider picked in onCreate.
	 */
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
