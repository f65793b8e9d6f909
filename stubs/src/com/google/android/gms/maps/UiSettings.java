// Stand-in for Google Play services' UiSettings: the map's on-screen controls.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean pulsantePosizione = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		pulsantePosizione = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return pulsantePosizione;
	}
}
