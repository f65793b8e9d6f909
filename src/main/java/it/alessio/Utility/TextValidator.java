/*
 * Adapts TextWatcher to a single validate hook. Subclasses implement only validate, which receives
 * the field and its full current text after every change. The other two callbacks are final
 * no-ops.
 */
package it.alessio.Utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

//Dopo ogni modifica passa a validate il testo del campo
public abstract class TextValidator implements TextWatcher {

	private final EditText editText;

	public TextValidator(EditText editText) {
		this.editText = editText;
	}

	public abstract void validate(EditText editText, String text);

	@Override
	public final void afterTextChanged(Editable s) {
		validate(editText, editText.getText().toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
