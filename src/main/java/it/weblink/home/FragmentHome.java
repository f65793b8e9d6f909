/*
 * Builds the home screen: a banner image loaded from a URL in the shared app info, and four
 * buttons labelled and iconed from the first four entries of the shared macrocategory list. Each
 * icon is looked up by the resource name "home_" plus the entry's ID, and getIdentifier returns 0
 * when no drawable has that name. Tapping the banner asks the hosting menu activity to open the
 * menu stored in the app info. Tapping a button starts the subcategory screen with that entry's ID
 * and name. A JSON error is printed and leaves the rest of the screen unset.
 */
package it.weblink.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivitySottocategorie;
import it.weblink.oggetti.ImageViewResizable;

public class FragmentHome extends Fragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_home, container, false);
		
		creaMenu(vista);
		
		return vista;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		GoogleAnalyticsUtils.sendView(getActivity(), "Home");
	}
	
	private void creaMenu(View vista) {
		try {
			ImageViewResizable banner = (ImageViewResizable) vista.findViewById(R.id.banner);
			// The banner URL is a fixed host prefix joined to the path stored under
			// "URLImmagineHome". The helper loads the image asynchronously into the view.
			UrlImageViewHelper.setUrlDrawable(banner, "http://app-host.example" + PublicValues.basicAppInfo.getString("URLImmagineHome"));
			banner.setOnClickListener(this);
			
			((ImageView) vista.findViewById(R.id.icona1)).setImageResource(getActivity().getResources().getIdentifier("home_" + PublicValues.listaMacrocategorie.getJSONObject(0).getString("ID"), "drawable", getActivity().getPackageName()));
			((ImageView) vista.findViewById(R.id.icona2)).setImageResource(getActivity().getResources().getIdentifier("home_" + PublicValues.listaMacrocategorie.getJSONObject(1).getString("ID"), "drawable", getActivity().getPackageName()));
			((ImageView) vista.findViewById(R.id.icona3)).setImageResource(getActivity().getResources().getIdentifier("home_" + PublicValues.listaMacrocategorie.getJSONObject(2).getString("ID"), "drawable", getActivity().getPackageName()));
			((ImageView) vista.findViewById(R.id.icona4)).setImageResource(getActivity().getResources().getIdentifier("home_" + PublicValues.listaMacrocategorie.getJSONObject(3).getString("ID"), "drawable", getActivity().getPackageName()));
			
			((TextView) vista.findViewById(R.id.testo1)).setText(PublicValues.listaMacrocategorie.getJSONObject(0).getString("name"));
			((TextView) vista.findViewById(R.id.testo2)).setText(PublicValues.listaMacrocategorie.getJSONObject(1).getString("name"));
			((TextView) vista.findViewById(R.id.testo3)).setText(PublicValues.listaMacrocategorie.getJSONObject(2).getString("name"));
			((TextView) vista.findViewById(R.id.testo4)).setText(PublicValues.listaMacrocategorie.getJSONObject(3).getString("name"));

			// These listeners are registered last. If fewer than four macrocategories exist,
			// getJSONObject throws above and skips them, so none of the buttons responds.
			vista.findViewById(R.id.banner).setOnClickListener(this);
			vista.findViewById(R.id.btn1).setOnClickListener(this);
			vista.findViewById(R.id.btn2).setOnClickListener(this);
			vista.findViewById(R.id.btn3).setOnClickListener(this);
			vista.findViewById(R.id.btn4).setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		// i stays null for the banner case, so only the four button cases start an activity below.
		Intent i = null;
		try {
			switch (v.getId()) {
			case R.id.banner:
				// Assumes the host activity is an ActivityMenu, and passes it the int stored under
				// "menu_da_aprire".
				if (getActivity() != null)
					((ActivityMenu) getActivity()).clickHome(PublicValues.basicAppInfo.getInt("menu_da_aprire"));
				break;

			// btn1 to btn4 map to macrocategory indices 0 to 3. Each passes the entry's "ID" and
			// "name" as the extras "ID" and "titolo".
			case R.id.btn1: i = new Intent(getActivity(), ActivitySottocategorie.class); i.putExtra("ID", PublicValues.listaMacrocategorie.getJSONObject(0).getString("ID")); i.putExtra("titolo", PublicValues.listaMacrocategorie.getJSONObject(0).getString("name")); break;
			case R.id.btn2: i = new Intent(getActivity(), ActivitySottocategorie.class); i.putExtra("ID", PublicValues.listaMacrocategorie.getJSONObject(1).getString("ID")); i.putExtra("titolo", PublicValues.listaMacrocategorie.getJSONObject(1).getString("name")); break;
			case R.id.btn3: i = new Intent(getActivity(), ActivitySottocategorie.class); i.putExtra("ID", PublicValues.listaMacrocategorie.getJSONObject(2).getString("ID")); i.putExtra("titolo", PublicValues.listaMacrocategorie.getJSONObject(2).getString("name")); break;
			case R.id.btn4: i = new Intent(getActivity(), ActivitySottocategorie.class); i.putExtra("ID", PublicValues.listaMacrocategorie.getJSONObject(3).getString("ID")); i.putExtra("titolo", PublicValues.listaMacrocategorie.getJSONObject(3).getString("name")); break;
			}
			
			if (i!= null) {
				startActivity(i);
			}
		
		} catch (Exception e) {
			// A missing key or index ends here, and no screen is started.
			e.printStackTrace();
		}
		
		
	}
}
