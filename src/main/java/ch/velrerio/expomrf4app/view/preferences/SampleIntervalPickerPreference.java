package ch.velrerio.expomrf4app.view.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import ch.velrerio.expomrf4app.R;

/**
 * Preference that holds the sample interval in milliseconds and opens the interval picker dialog.
 * The value is persisted as an int.
 */
public class SampleIntervalPickerPreference extends DialogPreference {

    public SampleIntervalPickerPreference(Context context) {
        this(context, null);
    }

    public SampleIntervalPickerPreference(Context context, AttributeSet attrs) {
        // Falls back to the library's standard dialog preference style attribute.
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public SampleIntervalPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SampleIntervalPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Persists the interval as an int and notifies the preference of the change.
     *
     * @param value the sample interval in milliseconds
     */
    public void setValue(int value) {
        persistInt(value);
        notifyChanged();
    }

    /**
     * Reads the default value set in the XML as an int.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    /**
     * Restores the persisted interval. The default value is used when nothing is persisted yet.
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }

    @Override
    public int getDialogLayoutResource() {
        // Always returns this layout, whatever dialog layout the XML sets.
        return R.layout.sample_interval_picker_dialog;
    }
}
