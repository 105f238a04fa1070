package se.jalvadex.validation;

import android.content.Context;
import android.widget.EditText;

import se.fendevik.albinklubben.R;

/**
 * Checks form fields. A failed check can set its error on the field and move the focus to it.
 */
public class Validation {
	private Context _context;
	private boolean _errorToElements = false;
	private boolean _focusToElements = false;

	public Validation(Context context) {
		_context = context;
	}

	public void setErrorToElements(boolean errorToElements) {
		_errorToElements = errorToElements;
	}

	public void setFoccusToElements(boolean focusToElements) {
		_focusToElements = focusToElements;
	}

	/**
	 * Returns true when the field, trimmed, is empty.
	 */
	public boolean checkIfEmpty(EditText et, String name) {
		if (et.getText().toString().trim().length() > 0)
			return false;

		onError(et, _context.getString(R.string.error_empty, name));
		return true;
	}

	/**
	 * Returns true when the field, trimmed, has at least min characters.
	 */
	public boolean checkMinLength(EditText et, int min, String name) {
		if (et.getText().toString().trim().length() >= min)
			return true;

		onError(et, _context.getString(R.string.error_min_length, name, min));
		return false;
	}

	private void onError(EditText et, String error) {
		if (_errorToElements)
			et.setError(error);
		if (_focusToElements)
			et.requestFocus();
	}
}
