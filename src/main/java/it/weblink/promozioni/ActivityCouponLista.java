/*
 * Screen that holds FragmentCouponLista under a toolbar with the promotions title and an up arrow,
 * and closes on any toolbar item.
 */
package it.weblink.promozioni;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.weblink.ascomsaronnoadr.R;

//Lista di tutti i coupon (aperta dalla notifica)
public class ActivityCouponLista extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_lista);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.util_promozioni);

		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// a second add would stack another copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.contenitore, new FragmentCouponLista()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
