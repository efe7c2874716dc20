/*
 * Copies the settings and status of the selected ExpoM device into the default shared preferences,
 * so a preference screen can show and edit them, and offers to write edits back to the device.
 * Each time the view model publishes a device, its status, system settings and measurement
 * settings packets are copied into preferences. While the fragment is resumed, a change listener
 * then refreshes each preference's summary. When the write menu item or back is pressed, the
 * stored GPS, interval and sensitivity values are compared with the device packets, and a
 * confirmation dialog copies them into those packets before the view model is signalled.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemStatusPacket;
import ch.velrerio.expomrf4app.util.MillisecondsHelper;
import ch.velrerio.expomrf4app.view.preferences.SampleIntervalPickerPreference;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

public class ExpoMPreferenceFragment extends PreferenceFragmentCompat {

    public ExpoMPreferenceFragment() {
    }

    /**
     * Kept in a field because shared preferences hold registered listeners only weakly, so an
     * inline lambda could be collected and stop receiving changes. onPause also needs this same
     * instance to unregister it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private MainViewModel mainViewModel;
    private SharedPreferences sharedPref;
    /**
     * Set from the hosting activity in onCreatePreferences and used to resolve every preference
     * key string in the helpers below, so those helpers must not run before onCreatePreferences.
     */
    private Context context;
    private TextView actionBarTitle;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the framework does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.context = getActivity();
        addPreferencesFromResource(R.xml.preferences_expom);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());

        {
            final CharSequence[] entries;
            final CharSequence[] entryValues;
            // Both arrays are filled in the same enum order, so entry i and value i describe the
            // same sensitivity. The entry is the enum's display name field, and the value is the
            // constant name, which is what the helpers store and later parse with valueOf.
            entries = new CharSequence[BandMeasurementSetting.SENSITIVITY.values().length];
            entryValues = new CharSequence[BandMeasurementSetting.SENSITIVITY.values().length];
            for (int i = 0; i < entries.length; ++i) {
                entries[i] = BandMeasurementSetting.SENSITIVITY.values()[i].name;
                entryValues[i] = BandMeasurementSetting.SENSITIVITY.values()[i].name();
            }

            // Assumes the preferences XML declares a list preference under this key, since
            // findPreference returns null otherwise.
            final ListPreference sensitivityRangePreference =
                    findPreference(context.getString(R.string.pref_sensitivity_range_key));

            sensitivityRangePreference.setEntries(entries);
            sensitivityRangePreference.setEntryValues(entryValues);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment gets the same view model instance, and so the
        // same selected device, as other fragments of that activity.
        this.mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Runs on each publication of the selected device and skips null values. Each helper ends
        // with apply, which changes the in-memory preferences at once, so while resumed the change
        // listener refreshes the summaries.
        mainViewModel.getSelectedExpoMRf4().observe(getViewLifecycleOwner(), expoMRf4 -> {
            if (expoMRf4 != null) {
                writeExpoMStatusToSharedPrefs(expoMRf4);
                writeExpoMSystemSettingsToSharedPrefs(expoMRf4);
                writeExpoMMeasurementSettingsToSharedPrefs(expoMRf4);
            }
        });

        // Back presses reach this fragment through the view model. Only a true value opens the
        // confirmation, and that dialog appears only when the settings differ from the device.
        mainViewModel.getBackButtonPressed().observe(getViewLifecycleOwner(), pressed -> {
            if (pressed) {
                showAlertDialog();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.expom_preference_fragment_menu, menu);

        // Replaces the default title with a custom view so the title can show the selected device
        // id. The lookup of action_bar_title has to follow setCustomView, which inflates that
        // layout into the activity.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title_layout);

        actionBarTitle = requireActivity().findViewById(R.id.action_bar_title);
        actionBarTitle.setTextSize(20);
        // Tied to the view lifecycle, so updates stop with the view. The format string receives
        // the device id as its single argument.
        mainViewModel.getSelectedDeviceId().observe(getViewLifecycleOwner(), deviceId -> {
            actionBarTitle.setText(String.format(getString(R.string.actionbar_title_expom_preference), deviceId));
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The write item only opens the confirmation; the actual copy to the device packets
        // happens from the dialog's positive button.
        if (menuItem.getItemId() == R.id.write_expom_settings) {
            this.showAlertDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns without any UI unless a device is selected and areSettingsChanged finds a
     * difference. The dialog is not cancelable, so the user must pick yes or no. On yes, the
     * packets are updated before the view model is notified.
     */
    public void showAlertDialog() {
        // While a connection is pending no device is published yet, and there is nothing to write.
        if (mainViewModel.getSelectedExpoMRf4().getValue() != null
                && areSettingsChanged(mainViewModel.getSelectedExpoMRf4().getValue())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
            // set title
            alertDialogBuilder.setTitle(getString(R.string.warning_changes_detected));

            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.question_write_changes_to_expom))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.positive_answer), (dialog, id) -> {
                        syncSharedPrefs();
                        mainViewModel.writeSettingsPressed();
                    })
                    .setNegativeButton(getString(R.string.negative_answer), (dialog, id) -> {
                        dialog.cancel();
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Stores the sample interval, narrowed to int, and the first band's sensitivity constant name.
     * With an empty band list the sensitivity preference keeps whatever value it had before.
     */
    public void writeExpoMMeasurementSettingsToSharedPrefs(final ExpoMRf4 expoMRf4) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPref.edit();

        MeasurementSettingsPacket measurementSettings = expoMRf4.getMeasurementSettingsPacket();
        sharedPrefsEditor.putInt(
                context.getString(R.string.pref_sample_interval_key),
                (int) measurementSettings.getSampleInterval());

        if (!measurementSettings.getBandMeasurementSettings().isEmpty()) {
            // TODO: For now we assume that the first sensitivity is valid for all bands.
            // This needs to be adapted to accomodate for a change of such a principle.
            sharedPrefsEditor.putString(
                    context.getString(R.string.pref_sensitivity_range_key),
                    measurementSettings.getBandMeasurementSettings().get(0).getSensitivity().name());
        }

        sharedPrefsEditor.apply();
    }

    /**
     * Stores the GPS enable flag and the device name from the system settings packet; these feed
     * the switch and the name summary.
     */
    public void writeExpoMSystemSettingsToSharedPrefs(final ExpoMRf4 expoMRf4) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPref.edit();

        ISystemSettingsPacket systemSettings = expoMRf4.getSystemSettingsPacket();
        sharedPrefsEditor.putBoolean(
                context.getString(R.string.pref_gps_switch_key),
                systemSettings.getPeripheralPowerSettings().isEnableGps());

        sharedPrefsEditor.putString(
                context.getString(R.string.pref_device_name_key),
                systemSettings.getDeviceName().getName());

        sharedPrefsEditor.apply();
    }

    /**
     * Stores read-only status values for display: battery state of charge, battery millivolts,
     * temperature, firmware version string and calibration date string.
     */
    public void writeExpoMStatusToSharedPrefs(final ExpoMRf4 expoMRf4) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPref.edit();

        ISystemStatusPacket systemStatus = expoMRf4.getSystemStatusPacket();
        sharedPrefsEditor.putInt(
                context.getString(R.string.pref_batsoc_key),
                systemStatus.getBattery().getSoc());

        sharedPrefsEditor.putInt(
                context.getString(R.string.pref_vbat_key),
                systemStatus.getBattery().getMilliVolt());

        sharedPrefsEditor.putInt(
                context.getString(R.string.pref_tempc_key),
                systemStatus.getTemperature());

        sharedPrefsEditor.putString(
                context.getString(R.string.pref_fw_version_key),
                systemStatus.getFwRelease().getVersionString());

        sharedPrefsEditor.putString(
                context.getString(R.string.pref_last_caldate_key),
                systemStatus.getDateOfCalibration().getDateString());

        // The production year is built as "20" followed by the first two characters of the
        // selected device id's string form. This needs a published device id of at least two
        // characters.
        sharedPrefsEditor.putString(
                context.getString(R.string.pref_production_year_key),
                "20" + mainViewModel.getSelectedDeviceId().getValue().toString().subSequence(0, 2).toString());

        sharedPrefsEditor.apply();
    }

    /**
     * Compares only the three editable values. The defaults here (GPS on, interval 5,
     * SENSITIVITY_6) match those in writeSharedPrefsToExpoMSettings, so an absent preference
     * compares the same way it would be written. Example: a stored interval of 5 against a device
     * interval of 10 returns true before sensitivity is checked.
     */
    private boolean areSettingsChanged(final ExpoMRf4 selectedExpoMRf4) {
        if (sharedPref.getBoolean(
                context.getString(R.string.pref_gps_switch_key),
                true
        ) != selectedExpoMRf4.getSystemSettingsPacket().getPeripheralPowerSettings().isEnableGps()) {
            return true;
        }
        if (sharedPref.getInt(
                context.getString(R.string.pref_sample_interval_key),
                5
        ) != selectedExpoMRf4.getMeasurementSettingsPacket().getSampleInterval()) {
            return true;
        }

        // Without band settings there is no sensitivity to compare, as in the write helper.
        if (selectedExpoMRf4.getMeasurementSettingsPacket().getBandMeasurementSettings().isEmpty()) {
            return false;
        }
        // TODO: For now we assume that the first sensitivity is valid for all bands.
        // This needs to be adapted to accomodate for a change of such a principle.
        return !sharedPref.getString(context.getString(R.string.pref_sensitivity_range_key),
                BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6.name()
        ).equals(selectedExpoMRf4.getMeasurementSettingsPacket().getBandMeasurementSettings().get(0).
                getSensitivity().name());
    }

    /**
     * Skips the copy when no device is published.
     */
    private void syncSharedPrefs() {
        if (mainViewModel.getSelectedExpoMRf4().getValue() != null) {
            writeSharedPrefsToExpoMSettings(mainViewModel.getSelectedExpoMRf4().getValue());
        }
    }

    /**
     * Writes the preference values into the device's packet objects in place; nothing is sent from
     * here. The one stored sensitivity is applied to every band, and an empty band list leaves the
     * bands untouched. valueOf throws IllegalArgumentException if the stored string is not an enum
     * constant name.
     */
    public void writeSharedPrefsToExpoMSettings(ExpoMRf4 expoMRf4) {
        expoMRf4.getSystemSettingsPacket().getPeripheralPowerSettings().
                setEnableGps(sharedPref.getBoolean(
                        context.getString(R.string.pref_gps_switch_key),
                        true
                ));
        expoMRf4.getMeasurementSettingsPacket().
                setSampleInterval(sharedPref.getInt(
                        context.getString(R.string.pref_sample_interval_key),
                        5
                ));
        final BandMeasurementSetting.SENSITIVITY sensitivity =
                BandMeasurementSetting.SENSITIVITY.valueOf(sharedPref.getString(
                        context.getString(R.string.pref_sensitivity_range_key),
                        BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6.name()
                ));
        for (BandMeasurementSetting setting : expoMRf4.getMeasurementSettingsPacket().getBandMeasurementSettings()) {
            setting.setSensitivity(sensitivity);
        }

    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // Only the sample interval preference, and only when it is a
        // SampleIntervalPickerPreference, gets the custom picker. Its stored value seeds the
        // dialog, with 0x04 used when the value is unset. Every other preference falls back to the
        // library's own dialogs.
        if (preference.getKey().equals(getString(R.string.pref_sample_interval_key))
                && preference instanceof SampleIntervalPickerPreference) {
            dialogFragment = SampleIntervalPickerDialogFragment.newInstance(preference.getKey(),
                    sharedPref.getInt(preference.getKey(), 0x04));
        }


        if (dialogFragment != null) {
            // Making this fragment the target lets the picker dialog reach its preference through
            // the target fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(requireFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // All ten displayed summaries are refreshed on each resume, because no listener observed
        // the changes made while the fragment was paused.
        updatePreferenceSummary(getString(R.string.pref_gps_switch_key));
        updatePreferenceSummary(getString(R.string.pref_sample_interval_key));
        updatePreferenceSummary(getString(R.string.pref_sensitivity_range_key));
        updatePreferenceSummary(getString(R.string.pref_batsoc_key));
        updatePreferenceSummary(getString(R.string.pref_device_name_key));
        updatePreferenceSummary(getString(R.string.pref_vbat_key));
        updatePreferenceSummary(getString(R.string.pref_tempc_key));
        updatePreferenceSummary(getString(R.string.pref_fw_version_key));
        updatePreferenceSummary(getString(R.string.pref_production_year_key));
        updatePreferenceSummary(getString(R.string.pref_last_caldate_key));

        // Registered only between onResume and onPause, so summaries follow live changes only
        // while the fragment is resumed. These changes include the device-to-preferences copies.
        prefListener = ((sharedPref, key) -> updatePreferenceSummary(key));
        sharedPref.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        sharedPref.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Dispatches by key and ignores keys it does not know. Each branch reads the stored value with
     * its own default and assumes the matching preference exists on the screen.
     */
    private void updatePreferenceSummary(final String key) {
        if (key.equals(getString(R.string.pref_gps_switch_key))) {
            SwitchPreferenceCompat gpsSwitch = findPreference(key);
            // The checked state is set as well, so the switch follows values copied from the
            // device and not only user taps.
            if (sharedPref.getBoolean(key, true)) {
                gpsSwitch.setSummary(getString(R.string.gps_module_enabled));
                gpsSwitch.setChecked(true);
            } else {
                gpsSwitch.setSummary(getString(R.string.gps_module_disabled));
                gpsSwitch.setChecked(false);
            }
        } else if (key.equals(getString(R.string.pref_sample_interval_key))) {
            Preference sampleIntervalPref = findPreference(key);
            // The stored interval, or 0x01 when unset, is turned into display text by
            // MillisecondsHelper.
            sampleIntervalPref.setSummary(MillisecondsHelper.getString(sharedPref.getInt(key, 0x01)));
        } else if (key.equals(getString(R.string.pref_sensitivity_range_key))) {
            ListPreference sensitivityRangePreference =
                    findPreference(key);

            final String sensitivityPrefValue = sharedPref.
                    getString(key, BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6.name());
            // The stored constant name is mapped back to its display label for the summary.
            // setValue keeps the constant name so that the list selects the matching entry.
            final String sensitivity = BandMeasurementSetting.SENSITIVITY.valueOf(sensitivityPrefValue).name;

            sensitivityRangePreference.setSummary(sensitivity);
            sensitivityRangePreference.setValue(sensitivityPrefValue);
        } else if (key.equals(getString(R.string.pref_device_name_key))) {
            Preference deviceNamePreference = findPreference(key);
            deviceNamePreference.setSummary(sharedPref.getString(key, "-"));
        } else if (key.equals(getString(R.string.pref_production_year_key))) {
            Preference productionYearPreference = findPreference(key);
            productionYearPreference.setSummary(sharedPref.getString(key, "-"));
        } else if (key.equals(getString(R.string.pref_last_caldate_key))) {
            Preference calibDatePreference = findPreference(key);
            calibDatePreference.setSummary(sharedPref.getString(key, "-"));
        } else if (key.equals(getString(R.string.pref_batsoc_key))) {
            Preference batSOCPreference = findPreference(key);
            // Numeric status values default to 0 when absent and are inserted into format strings
            // taken from resources.
            batSOCPreference.setSummary(String.format(getString(R.string.pref_batsoc_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_vbat_key))) {
            Preference batVoltagePreference = findPreference(key);
            batVoltagePreference.setSummary(String.format(getString(R.string.pref_vbat_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_tempc_key))) {
            Preference tempcPreference = findPreference(key);
            tempcPreference.setSummary(String.format(getString(R.string.pref_tempc_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_fw_version_key))) {
            Preference fwVersionPreference = findPreference(key);
            fwVersionPreference.setSummary(sharedPref.getString(key, "-"));
        }
    }
}
