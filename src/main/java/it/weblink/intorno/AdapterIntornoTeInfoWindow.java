/*
 * Supplies the whole info window for a tapped map marker, filled from the shop in the fragment's
 * listaFiltrata at the index stored in the marker's snippet. The window shows the marker title and
 * a distance. If no distance has been computed, it shows the shop's location text instead. Four
 * badges are switched on or off by the shop's boolean flags.
 */
package it.weblink.intorno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.weblink.ascomsaronnoadr.R;

public class AdapterIntornoTeInfoWindow implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	private FragmentIntornoTe fragment;
	
	/**
	 * The fragment is kept so its list can be read when a window is drawn. With a null context,
	 * inflater stays null and getInfoWindow throws.
	 */
	AdapterIntornoTeInfoWindow(Context ctx, FragmentIntornoTe fragment) {
		this.fragment = fragment;
		if (ctx != null) {
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Maps calls getInfoWindow first and uses its view when it is not null, so these contents
		// are not used while a view is returned there.
		return null;
	}

	@Override 
	@SuppressLint("InflateParams")
	public View getInfoWindow(Marker marker) {
		// Inflated without a parent because the map renders the returned view itself.
		View vista = inflater.inflate(R.layout.infowindow_negozi, null, false);
		try {
			// The snippet indexes the fragment's listaFiltrata; a snippet that is not a number
			// throws and leaves the view unfilled.
			int indice = Integer.parseInt(marker.getSnippet());
			
			TextView txtNome = (TextView) vista.findViewById(R.id.nome);
			txtNome.setText(marker.getTitle());
			
			TextView txtDistanza = (TextView) vista.findViewById(R.id.distanza);
			
			// "distanza" is written by filtraNegozi only for shops that fell inside a visible
			// region, so it is absent until the shop has been on screen.
			if (fragment.listaFiltrata.get(indice).has("distanza")) {
				double distanza = fragment.listaFiltrata.get(indice).getDouble("distanza");
				
				// 1534.7 m shows as "1.53Km" and 850.4 m shows as "850m". String.format uses the
				// default locale, so the decimal separator may be a comma.
				if (distanza >= 1000)
					txtDistanza.setText(String.format("%.2fKm", distanza / 1000));
				else
					txtDistanza.setText(String.format("%.0fm", distanza ));
				
			} else {
				txtDistanza.setText(fragment.listaFiltrata.get(indice).getString("location"));
			}
			
			// ICONA myShopping Card
			ImageView iconaMyShopping = (ImageView) vista.findViewById(R.id.iconaMyShopping);
			// A missing flag throws and leaves this badge and the ones after it at their layout
			// defaults.
			iconaMyShopping.setImageResource(( fragment.listaFiltrata.get(indice).getBoolean("usaMyShoppingCard")) ?R.drawable.badge_mycard_active: R.drawable.badge_mycard_inactive);

			// ICONA coupon
			ImageView iconaCoupon = (ImageView) vista.findViewById(R.id.iconaCoupon);
			iconaCoupon.setImageResource(( fragment.listaFiltrata.get(indice).getBoolean("ha_coupon")) ?R.drawable.badge_coupon_active: R.drawable.badge_coupon_inactive);
			
			// ICONA eCommerce
			ImageView iconaECommerce = (ImageView) vista.findViewById(R.id.iconaECommerce);
			iconaECommerce.setImageResource(( fragment.listaFiltrata.get(indice).getBoolean("usaECommerce")) ?R.drawable.badge_cart_active: R.drawable.badge_cart_inactive);
			
			// ICONA fidelity card
			ImageView iconaFidelityCard = (ImageView) vista.findViewById(R.id.iconaFidelityCard);
			iconaFidelityCard.setImageResource(( fragment.listaFiltrata.get(indice).getBoolean("usaFidelityCard")) ?R.drawable.badge_card_active: R.drawable.badge_card_inactive);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return vista;
	}
}
