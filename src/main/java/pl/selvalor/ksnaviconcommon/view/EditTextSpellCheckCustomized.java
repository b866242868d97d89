/*
 * Edit text whose suggestion support is set by the caller rather than worked out by the framework;
 * the flag starts false, so suggestions stay off until setSuggestionEnabled(true) is called.
 */
package pl.selvalor.ksnaviconcommon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Customized EditText drawer for enabled or disabled suggestion
 */

public class EditTextSpellCheckCustomized extends AppCompatEditText {
	private boolean isSuggestionEnabled;

	public EditTextSpellCheckCustomized(Context context) {
		super(context);
	}

	public EditTextSpellCheckCustomized(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextSpellCheckCustomized(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The framework's own suggestion check is replaced by the stored flag, so input type or other
	 * settings have no say here.
	 */
	@Override
	public boolean isSuggestionsEnabled() {
		return isSuggestionEnabled;
	}

	public void setSuggestionEnabled(boolean suggestionEnabled) {
		isSuggestionEnabled = suggestionEnabled;
	}
}
