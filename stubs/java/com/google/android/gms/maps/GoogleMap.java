// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.GoogleMap.
// Nothing is drawn and no tiles are fetched. The map keeps its markers and its camera and calls
// the screens' listeners: a camera change after each animateCamera, and a marker click or an
// info-window click when a test calls clickMarker or clickInfoWindow. The my-location fix is
// whatever a test gave with setMyLocation.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** The size in dp of the area the visible region is worked out for. */
	private static final double VIEW_WIDTH = 320;
	private static final double VIEW_HEIGHT = 480;
	/** The width in dp of the whole world at zoom 0. */
	private static final double TILE_SIZE = 256;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean mMyLocationEnabled;
	private Location mMyLocation;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private View mInfoWindow;

	GoogleMap() {
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * The fix a test gave with setMyLocation, or null while the my-location layer is off.
	 */
	public Location getMyLocation() {
		return mMyLocationEnabled ? mMyLocation : null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/**
	 * Moves the camera at once; the camera-change listener hears of it from the main looper, as
	 * when an animation ends.
	 */
	public void animateCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : mCamera.target;
		mCamera = new CameraPosition(target, update.zoom);
		final CameraPosition position = mCamera;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	public Projection getProjection() {
		double worldSize = TILE_SIZE * Math.pow(2, mCamera.zoom);
		double centerX = toX(mCamera.target.longitude, worldSize);
		double centerY = toY(mCamera.target.latitude, worldSize);
		double left = toLongitude(centerX - VIEW_WIDTH / 2, worldSize);
		double right = toLongitude(centerX + VIEW_WIDTH / 2, worldSize);
		double far = toLatitude(centerY - VIEW_HEIGHT / 2, worldSize);
		double near = toLatitude(centerY + VIEW_HEIGHT / 2, worldSize);
		return new Projection(new VisibleRegion(new LatLng(near, left), new LatLng(near, right),
				new LatLng(far, left), new LatLng(far, right)));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/**
	 * Where Marker.showInfoWindow lands: asks the adapter for the window, then for its contents,
	 * and keeps the view it gets (null means the default window with the title).
	 */
	public void showInfoWindow(Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		mInfoWindow = window;
	}

	// ---- For tests: what a user or the location service would do ----

	/**
	 * The fix that getMyLocation() gives from now on (while the my-location layer is on).
	 */
	public void setMyLocation(Location location) {
		mMyLocation = location;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	/**
	 * The view the InfoWindowAdapter gave for the marker last shown, or null.
	 */
	public View getInfoWindowView() {
		return mInfoWindow;
	}

	/**
	 * A tap on the marker: the marker-click listener first; unless it returns true, the map
	 * does its own part, moving the camera to the marker and showing its info window.
	 */
	public void clickMarker(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		animateCamera(new CameraUpdate(marker.getPosition(), mCamera.zoom));
		marker.showInfoWindow();
	}

	/**
	 * A tap on the marker's info window.
	 */
	public void clickInfoWindow(Marker marker) {
		if (mOnInfoWindowClickListener != null) {
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	// ---- Web Mercator: dp at the given world size <-> degrees ----

	private static double toX(double longitude, double worldSize) {
		return (longitude + 180) / 360 * worldSize;
	}

	private static double toY(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	private static double toLongitude(double x, double worldSize) {
		return x / worldSize * 360 - 180;
	}

	private static double toLatitude(double y, double worldSize) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
	}
}
