// Stand-in for the Google Maps Android API v2 class
// com.google.android.gms.maps.SupportMapFragment: a support Fragment that a layout's
// <fragment class="..."> can hold. Its view is a plain, empty View; getMap() gives the one
// GoogleMap stand-in of this fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		if (mMap == null) {
			mMap = new GoogleMap();
		}
		return mMap;
	}
}
