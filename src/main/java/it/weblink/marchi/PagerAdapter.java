/*
 * Pairs each pager position with a fragment and an image URL, taken from two parallel lists.
 */
package it.weblink.marchi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

//Una pagina GalleryVisualizzatore per immagine
public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private ArrayList<String> immagini;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> immagini) {
		super(fm);
		this.fragments = fragments;
		this.immagini = immagini;
	}

	@Override
	public Fragment getItem(int position) {
		// Every fragment must be a GalleryVisualizzatore, and immagini must have at least as many
		// entries as fragments, since getCount uses fragments.size().
		GalleryVisualizzatore fragment = (GalleryVisualizzatore) fragments.get(position);
		fragment.setURL(immagini.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
