/*
 * Shows a screen with two buttons, each opening a fixed web address in whatever app handles
 * ACTION_VIEW, and reports a screen view to analytics each time the fragment resumes.
 */
package it.weblink.my_shopping_card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

public class FragmentMyShoppingCard extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_shopping_card, container, false);
        fragmentView.findViewById(R.id.btnSito).setOnClickListener(this);
        fragmentView.findViewById(R.id.btnBanca).setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is sent on every resume, not only on creation, so returning to this screen counts
        // as another view.
        GoogleAnalyticsUtils.sendView(getActivity(), "My Shopping Card");
    }

    @Override
    public void onClick(View v) {
        // One intent serves both buttons; only the data URI set in the switch differs.
        Intent i = new Intent(Intent.ACTION_VIEW);
        switch (v.getId()) {
            case R.id.btnSito:
                i.setData(Uri.parse("http://www.loyalty.example/card"));
                break;
            case R.id.btnBanca:
                i.setData(Uri.parse("https://www.ubibanca.com/bpb"));
                break;
            default:
                break;
        }
        startActivity(i);
    }

}
