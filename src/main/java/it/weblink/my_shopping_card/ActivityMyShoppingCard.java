/*
 * Hosts FragmentMyShoppingCard under a toolbar with an up arrow and the My Shopping Card title,
 * and closes the screen on any toolbar item.
 */
package it.weblink.my_shopping_card;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.weblink.ascomsaronnoadr.R;

public class ActivityMyShoppingCard extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shopping_card);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.util_my_shopping_card);

		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it on its own and adding it again would stack a second copy in
		// R.id.contenitore.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.contenitore, new FragmentMyShoppingCard()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
