// Stand-in for Google Play services' MapFragment: a platform Fragment whose view is its GoogleMap's view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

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
