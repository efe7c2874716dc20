/*
 * Lets the user edit a sample interval in milliseconds as four number pickers: hours, minutes,
 * seconds and milliseconds. newInstance stores the preference key and starting value as arguments,
 * and onCreate reads the value back. onBindDialogView splits that value across the pickers and
 * makes each hours, minutes or seconds change rerun checkMaxValue, which tightens the picker
 * limits. onDialogClosed rebuilds the total, clamps it to 1..16560000, and stores it on the
 * preference if the change listener accepts it.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.util.MillisecondsHelper;
import ch.velrerio.expomrf4app.view.preferences.SampleIntervalPickerPreference;

public class SampleIntervalPickerDialogFragment extends PreferenceDialogFragmentCompat{
    /**
     * Bundle key under which newInstance passes the starting interval in milliseconds to onCreate.
     */
    public static final String NUMBER_PICKER_DIALOG_ARG_VALUE = "NUMBER_PICKER_DIALOG_ARG_VALUE";

    public static final int MILLISECONDS_MAX_VALUE = 999;
    public static final int SECONDS_MAX_VALUE = 59;
    public static final int MINUTES_MAX_VALUE = 59;
    /**
     * With MINTES_MAX_VALUE_WHEN_HOURS_MAXED this caps the pickers at 4 h 36 min, which is
     * 4*3600000 + 36*60000 = 16560000 ms, the same cap onDialogClosed applies.
     */
    public static final int HOURS_MAX_VALUE = 4;


    /**
     * Starting interval from the arguments; it is only used to seed the pickers.
     */
    private int currentValue;

    private NumberPicker numberPickerMilliSeconds;
    private NumberPicker numberPickerSeconds;
    private NumberPicker numberPickerMinutes;
    private NumberPicker numberPickerHours;


    public static SampleIntervalPickerDialogFragment newInstance(String key, int currentValue) {
        SampleIntervalPickerDialogFragment fragment =
                new SampleIntervalPickerDialogFragment();
        Bundle b = new Bundle(1);
        // ARG_KEY is the base class argument that getPreference uses to find the preference being
        // edited.
        b.putString(ARG_KEY, key);
        b.putInt(NUMBER_PICKER_DIALOG_ARG_VALUE, currentValue);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance, so the arguments bundle holds the
        // value.
        this.currentValue = getArguments().getInt(NUMBER_PICKER_DIALOG_ARG_VALUE);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);


        numberPickerMilliSeconds = view.findViewById(R.id.number_picker_preference_milliseconds);
        numberPickerSeconds = view.findViewById(R.id.number_picker_preference_seconds);
        numberPickerMinutes = view.findViewById(R.id.number_picker_preference_minutes);
        numberPickerHours = view.findViewById(R.id.number_picker_preference_hours);

        // Stops early if the layout has no milliseconds picker, before any picker is configured.
        if (numberPickerMilliSeconds == null) {
            throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        numberPickerMilliSeconds.setVerticalScrollBarEnabled(false);
        numberPickerMilliSeconds.setMinValue(0);
        // Starting limit only; checkMaxValue may lower it or raise the minimum afterwards.
        numberPickerMilliSeconds.setMaxValue(999);
        numberPickerMilliSeconds.setValue(MillisecondsHelper.getMilliSeconds(currentValue));

        numberPickerSeconds.setVerticalScrollBarEnabled(false);
        numberPickerSeconds.setMinValue(0);
        numberPickerSeconds.setMaxValue(59);
        numberPickerSeconds.setValue(MillisecondsHelper.getSeconds(currentValue));
        // Each change to seconds, minutes or hours reruns checkMaxValue, so the dependent limits
        // follow the new value. The milliseconds picker has no listener because no limit depends
        // on its value.
        numberPickerSeconds.setOnValueChangedListener((picker, oldVal, newVal) ->
                checkMaxValue()
        );


        numberPickerMinutes.setVerticalScrollBarEnabled(false);
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setValue(MillisecondsHelper.getMinutes(currentValue));
        numberPickerMinutes.setOnValueChangedListener((picker, oldVal, newVal) ->
                checkMaxValue()
        );


        numberPickerHours.setVerticalScrollBarEnabled(false);
        numberPickerHours.setMinValue(0);
        numberPickerHours.setMaxValue(4);
        numberPickerHours.setValue(MillisecondsHelper.getHours(currentValue));
        numberPickerHours.setOnValueChangedListener((picker, oldVal, newVal) ->
                checkMaxValue()
        );

        // Applies the limits for the loaded value before the user touches anything. For example, a
        // stored 4 h 36 min starts with the seconds and milliseconds pickers capped at 0.
        checkMaxValue();
    }

    public static final int MINTES_MAX_VALUE_WHEN_HOURS_MAXED = 36;
    /**
     * At 4 hours, minutes are capped at 36, and at 36 minutes seconds and milliseconds are capped
     * at 0, so the largest pick is 4:36:00.000. Lowering a NumberPicker maximum pulls a larger
     * current value down to it, so the minutes limit is set before minutes is read. For example, 4
     * h 50 min becomes 36 min, and then seconds and milliseconds are zeroed.
     */
    public void checkMaxValue() {
        if (numberPickerHours.getValue() >= HOURS_MAX_VALUE) {
            numberPickerMinutes.setMaxValue(MINTES_MAX_VALUE_WHEN_HOURS_MAXED);
            if (numberPickerMinutes.getValue() >= MINTES_MAX_VALUE_WHEN_HOURS_MAXED) {
                numberPickerSeconds.setMaxValue(0);
                numberPickerMilliSeconds.setMaxValue(0);
            } else {
                numberPickerSeconds.setMaxValue(SECONDS_MAX_VALUE);
                numberPickerMilliSeconds.setMaxValue(MILLISECONDS_MAX_VALUE);
            }
        } else {
            numberPickerMinutes.setMaxValue(MINUTES_MAX_VALUE);
            numberPickerSeconds.setMaxValue(SECONDS_MAX_VALUE);
            numberPickerMilliSeconds.setMaxValue(MILLISECONDS_MAX_VALUE);
        }

        // When hours, minutes and seconds are all 0, milliseconds must be at least 1, so the
        // picked interval can never be 0.
        if (numberPickerHours.getValue() == 0 &&
                numberPickerMinutes.getValue() == 0 &&
                numberPickerSeconds.getValue() == 0) {
            numberPickerMilliSeconds.setMinValue(1);
        } else {
            numberPickerMilliSeconds.setMinValue(0);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A negative or cancelled close leaves the preference untouched.
        if(positiveResult) {
            int value = MillisecondsHelper.convertToMilliseconds(numberPickerHours.getValue(),
                    numberPickerMinutes.getValue(),
                    numberPickerSeconds.getValue(),
                    numberPickerMilliSeconds.getValue());

            // Upper bound equal to 4 h 36 min; it holds even if the picker limits were bypassed.
            if(value > 16560000) {
                value = 16560000;
            }
            if(value < 1) {
                value = 1;
            }

            DialogPreference preference = getPreference();
            // If the preference is some other type, the picked value is dropped.
            if (preference instanceof SampleIntervalPickerPreference) {
                SampleIntervalPickerPreference timePreference =
                        ((SampleIntervalPickerPreference) preference);
                // The change listener can veto the value, in which case setValue is skipped.
                if (timePreference.callChangeListener(value)) {
                    timePreference.setValue(value);
                }

            }

        }
    }
}
