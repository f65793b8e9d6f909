/*
 * Shows a date picker dialog that opens on today's date and writes the chosen date into the given
 * TextView.
 */
package it.alessio.Utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

//Scrive la data scelta nella TextView come dd/MM/yyyy
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private Context ctx;
	private TextView textView;

	public DatePickerFragment(Context ctx, TextView textView) {
		this.ctx = ctx;
		this.textView = textView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(ctx, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, hence month + 1; for example day 5, month 0 becomes
		// "05/01/" followed by the four-digit year. Locale.US keeps the digits ASCII.
		textView.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
	}
}
