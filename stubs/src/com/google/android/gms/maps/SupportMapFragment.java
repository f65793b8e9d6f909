// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is its GoogleMap's view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mappa;

	public GoogleMap getMap() {
		if (mappa == null)
			mappa = new GoogleMap(getActivity());
		return mappa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mappa == null)
			mappa = new GoogleMap(inflater.getContext());
		return mappa.staccaVista();
	}
}
