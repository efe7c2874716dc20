/*
 * Declares a settings entry that opens a dialog whose content comes from the app's
 * legal_dialog_preference layout; the preference framework reads this layout when it builds the
 * dialog.
 */
package ch.velrerio.expomrf4app.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import ch.velrerio.expomrf4app.R;

public class LegalDialogPreference extends DialogPreference {

    public LegalDialogPreference(Context context) {
        this(context, null);
    }

    /**
     * Shorter constructors chain into the four-argument one, filling in the dialogPreferenceStyle
     * attribute and a zero style resource, so every creation path reaches the superclass the same
     * way.
     */
    public LegalDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public LegalDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LegalDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.legal_dialog_preference;
    }
}
