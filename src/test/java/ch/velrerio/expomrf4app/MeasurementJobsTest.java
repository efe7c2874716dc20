/*
 * Drives MainActivity under Robolectric against a MeterStandIn started from a shared MeterConfig,
 * and checks the live view, spectrum scan and device settings screens against values computed from
 * that same config. Each test edits config first, then calls connect(), or discover() and
 * select(), which launch the activity through Host, turn the hotspot on, start the meter and wait
 * for the spinner selection and the connect sequence. Screens are opened with tapTile and left
 * with onBackPressed. Assertions poll with host.runUntil, so the looper keeps running while the
 * app talks to the meter. tearDown stops the meter and closes the host after every test.
 */
package ch.velrerio.expomrf4app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.velrerio.expomrf4app.devicestub.MeterConfig;
import ch.velrerio.expomrf4app.devicestub.MeterStandIn;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;
import ch.velrerio.expomrf4app.util.MillisecondsHelper;
import ch.velrerio.expomrf4app.view.activities.MainActivity;
import ch.velrerio.expomrf4app.view.adapter.ViewMode;
import ch.velrerio.expomrf4app.view.adapter.ViewSize;
import ch.velrerio.expomrf4app.view.fragments.ExpoMPreferenceFragment;
import ch.velrerio.expomrf4app.view.fragments.LiveViewFragment;
import ch.velrerio.expomrf4app.view.fragments.MainFragment;
import ch.velrerio.expomrf4app.view.fragments.SampleIntervalPickerDialogFragment;
import ch.velrerio.expomrf4app.view.fragments.SpectrumScanFragment;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The three measurement tiles (live view, spectrum scan, device settings) end to end: the app as
 * it joins itself under Robolectric, connected to the meter's stand-in on 127.0.0.1:6666.
 * Expected values come from the stand-in's configuration (MeterConfig, MeterStandIn.fieldAt).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {

    /**
     * Shown values carry at most three decimals, so rounding moves them by at most 0.0005; 1e-3
     * covers that and any float error in the chart entries.
     */
    private static final double TOLERANCE = 1e-3;

    /**
     * One config per test instance: tests edit its fields before connect() or discover(), which
     * hand it to the MeterStandIn they build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final MeterConfig config = new MeterConfig();
    /**
     * Null until discover() runs; tearDown checks this so a test that fails earlier still tears
     * down.
     */
    private MeterStandIn meter;
    private MainActivity activity;
    private MainViewModel viewModel;

    @After
    public void tearDown() {
        // The meter is stopped before the host closes, and only if discover() got far enough to
        // create it.
        if (meter != null) {
            meter.stop();
        }
        host.close();
    }

    @Test
    public void liveViewShowsCalibratedBandsAndFollowsMenuTapsAndSampleButton() {
        // Short sample delay so auto refresh produces several samples within the polling windows
        // below.
        config.sampleDelayMs = 50;
        connect();
        tapTile(0);
        // rowsShow holds only once the adapter has one row per band and every row matches the
        // meter's field in RMS mode, so this also waits for the first sample.
        assertTrue(host.describe(), host.runUntil(() -> host.shownFragment() instanceof LiveViewFragment
                && rowsShow(ViewMode.DISPLAY_TYPE_RMS), 10000));
        assertTrue(viewModel.getSampleAutoRefreshEnabled().getValue());
        assertTrue(sampleIconIs(R.drawable.ic_action_sample_on));
        ExpoMRf4 device = viewModel.getSelectedExpoMRf4().getValue();
        // The toast states this minimum interval in whole seconds, rounded up: 2300 ms gives "3".
        int expectedMs = device.getMeasurementSettingsPacket().getMinimumSamplingInterval(config.gpsEnabled);
        assertEquals(config.bands.size(), device.getMeasurementSettingsPacket().getBandMeasurementSettings().size());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.message_expected_sampling_duration,
                String.valueOf((int) Math.ceil(expectedMs / 1000.0)))));
        assertEquals(title(ViewMode.DISPLAY_TYPE_RMS), actionBarTitle());

        // Long press: auto refresh off; short press then reads exactly one sample.
        sampleButton().performLongClick();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.message_sample_auto_refresh_disabled)));
        assertTrue(host.runUntil(() -> !viewModel.getSampleAutoRefreshEnabled().getValue()
                && sampleIconIs(R.drawable.ic_action_sample_off), 2000));
        // Waits until samples stop arriving, so the single click below can be checked as adding
        // exactly one.
        long before = settledSequenceNumber();
        sampleButton().performClick();
        // After this first wait, settledSequenceNumber confirms that no further sample follows the
        // single read.
        assertTrue(host.runUntil(() -> meter.getSequenceNumber() == before + 1, 5000));
        assertEquals(before + 1, settledSequenceNumber());

        // View mode RMS -> PEAK -> STACKED -> RMS, with the title following.
        for (ViewMode mode : new ViewMode[]{ViewMode.DISPLAY_TYPE_PEAK, ViewMode.DISPLAY_TYPE_STACKED,
                ViewMode.DISPLAY_TYPE_RMS}) {
            // Each tap of the view mode item advances one step from the current mode; three taps
            // go round from RMS back to RMS.
            shadowOf(activity).clickMenuItem(R.id.liveview_view_mode);
            assertTrue(mode.name, host.runUntil(() -> rowsShow(mode) && title(mode).equals(actionBarTitle()), 3000));
        }
        // View size MEDIUM -> BIG -> SMALL -> MEDIUM: the row height follows.
        float density = context.getResources().getDisplayMetrics().density;
        // The size order starts at BIG because the rows begin at MEDIUM; three taps return to
        // MEDIUM.
        for (ViewSize size : new ViewSize[]{ViewSize.VIEWSIZE_BIG, ViewSize.VIEWSIZE_SMALL, ViewSize.VIEWSIZE_MEDIUM}) {
            shadowOf(activity).clickMenuItem(R.id.liveview_view_size);
            // The expected height is the size's id in dp converted to pixels and truncated: id 60
            // at density 1.5 gives 90 px.
            assertTrue(size.name(), host.runUntil(() -> row(0) != null && row(0).findViewById(R.id.progress_bar_parent)
                    .getLayoutParams().height == (int) (size.id * density), 3000));
        }
        // Tapping a row toggles its label between the band name and the frequency.
        MeterConfig.Band first = config.bands.get(0);
        // The first tap shows the frequency, the second goes back to the band name; both waits
        // poll because the row rebinds asynchronously.
        row(0).performClick();
        assertTrue(host.runUntil(() -> frequencyText(first).equals(label(0)), 2000));
        row(0).performClick();
        assertTrue(host.runUntil(() -> first.name.equals(label(0)), 2000));

        // Auto refresh on again, then Back stops it and returns to the main screen.
        sampleButton().performLongClick();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.message_sample_auto_refresh_enabled)));
        // Waiting for more than one new sample shows that refresh is running continuously, not
        // just one read triggered by the long press.
        long running = meter.getSequenceNumber();
        assertTrue(host.runUntil(() -> meter.getSequenceNumber() > running + 1
                && sampleIconIs(R.drawable.ic_action_sample_on), 5000));
        activity.onBackPressed();
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment
                && !viewModel.getSampleAutoRefreshEnabled().getValue(), 3000));
        // Settling first covers a sample that was already in flight when Back was pressed; any
        // sample in the next 500 ms would mean refresh is still running.
        long stopped = settledSequenceNumber();
        host.run(500);
        assertEquals(stopped, meter.getSequenceNumber());
    }

    @Test
    public void spectrumScanDrawsOneCalibratedBarPerScanPointInEachViewMode() {
        // Slow scan reply so the progress dialog stays up long enough to be seen.
        config.scanDelayMs = 500;
        connect();
        tapTile(1);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof SpectrumScanFragment && sampleButton() != null, 3000));
        sampleButton().performClick();
        assertTrue(host.runUntil(() -> context.getString(R.string.progress_dialog_requesting_sample)
                .equals(progressDialogText()), 2000));
        List<Long> points = new ArrayList<>();
        // One point per step from start to stop inclusive: start 100, stop 300, step 100 gives
        // 100, 200, 300 kHz.
        for (long f = config.scanStartKHz; f <= config.scanStopKHz; f += config.scanStepKHz) {
            points.add(f);
        }
        BarChart chart = activity.findViewById(R.id.fragment_spectrum_scan_chart);
        // Success needs the dialog gone and one chart entry per point, so a partly built chart
        // does not count.
        assertTrue(host.describe(), host.runUntil(() -> progressDialogText() == null && chart.getData() != null
                && chart.getData().getEntryCount() == points.size(), 20000));
        checkBars(chart, points, ViewMode.DISPLAY_TYPE_RMS);
        for (ViewMode mode : new ViewMode[]{ViewMode.DISPLAY_TYPE_PEAK, ViewMode.DISPLAY_TYPE_STACKED,
                ViewMode.DISPLAY_TYPE_RMS}) {
            shadowOf(activity).clickMenuItem(R.id.spectrum_scan_view_mode);
            // No result is polled here; 40 ms of looper time lets the chart redraw before
            // checkBars reads it.
            host.run(40);
            checkBars(chart, points, mode);
        }

        // A scan that fails (the meter is gone) clears the dialog itself, before the next search
        // drops the device and clears it with the selection.
        List<Integer> dialogs = new ArrayList<>();
        // The observer records every value the progress dialog queue takes from here on.
        viewModel.getProgressDialogQueue().observeForever(dialogs::add);
        // LiveData hands its current value to a new observer at once; clearing drops it so only
        // values from the failing scan are seen.
        dialogs.clear();
        meter.stop();
        sampleButton().performClick();
        // Queue value 0 means no progress dialog is pending; the scan's own error path has to
        // reach it after the meter has stopped.
        assertTrue(host.runUntil(() -> !dialogs.isEmpty() && dialogs.get(dialogs.size() - 1) == 0, 6000));
        // Clearing the dialog did not depend on deselecting the device: the selection still holds
        // the meter's id.
        assertEquals(config.deviceId, (long) viewModel.getSelectedDeviceId().getValue());
    }

    @Test
    public void deviceScreensDoNothingWhileTheConnectionIsPending() {
        // Only discovery runs here; connect() would wait for replies that the delay below would
        // hold back.
        discover();
        // The meter now takes 5 s for each reply, so the connection stays pending.
        config.replyDelayMs = 5000;
        select();
        tapTile(1);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof SpectrumScanFragment && sampleButton() != null, 3000));
        sampleButton().performClick();
        // 50 ms is well below the 5 s reply delay, so no request can have started a progress
        // dialog in that time.
        host.run(50);
        assertNull(progressDialogText());
        activity.onBackPressed();
        tapTile(2);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof ExpoMPreferenceFragment, 3000));
        activity.onBackPressed();
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 3000));
        // Leaving settings with nothing read asks no write question, and the device object stays
        // null because the connection never finished.
        assertNull(writeQuestion());
        assertNull(viewModel.getSelectedExpoMRf4().getValue());
    }

    @Test
    public void deviceSettingsShowsDeviceValuesAndWritesChangedSettings() {
        config.gpsEnabled = true;
        connect();
        tapTile(2);
        // Running pending transactions makes the settings screen and its progress dialog exist
        // before the text is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(context.getString(R.string.progress_dialog_requesting_settings), progressDialogText());
        // Toasts from the connect and read steps are cleared so later toast checks see only new
        // ones.
        ShadowToast.reset();
        assertTrue(host.describe(), host.runUntil(() -> host.shownFragment() instanceof ExpoMPreferenceFragment
                && progressDialogText() == null && summariesShow(config.gpsEnabled, config.sampleInterval,
                config.bands.get(0).sensitivity), 10000));
        assertEquals("Settings of device " + config.deviceId, actionBarTitle());

        // Nothing changed: the write item asks nothing.
        shadowOf(activity).clickMenuItem(R.id.write_expom_settings);
        host.run(100);
        // With all values unchanged, the write item shows no dialog.
        assertNull(writeQuestion());

        // Change GPS, interval and range, then write them.
        ExpoMPreferenceFragment settings = (ExpoMPreferenceFragment) host.shownFragment();
        // 90 000 ms is 1 min 30 s, the value the picker wheels are set to below.
        long interval = 90_000;
        BandMeasurementSetting.SENSITIVITY range = BandMeasurementSetting.SENSITIVITY.SENSITIVITY_20;
        ((SwitchPreferenceCompat) settings.findPreference(context.getString(R.string.pref_gps_switch_key))).setChecked(false);
        // The interval through its four-wheel picker, which holds 4 h 36 min at most.
        settings.findPreference(context.getString(R.string.pref_sample_interval_key)).performClick();
        host.run(100);
        SampleIntervalPickerDialogFragment picker = (SampleIntervalPickerDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        NumberPicker hours = picker.getDialog().findViewById(R.id.number_picker_preference_hours);
        NumberPicker minutes = picker.getDialog().findViewById(R.id.number_picker_preference_minutes);
        NumberPicker seconds = picker.getDialog().findViewById(R.id.number_picker_preference_seconds);
        // 4 h 50 min is above the 4 h 36 min limit; checkMaxValue clamps minutes to 36 and allows
        // no seconds.
        hours.setValue(4);
        minutes.setValue(50);
        picker.checkMaxValue();
        assertEquals(36, minutes.getValue());
        assertEquals(0, seconds.getMaxValue());
        // Hours go back to 0 and checkMaxValue runs again, so the minute and second wheels get
        // their full ranges back before 1:30 is set.
        hours.setValue(0);
        picker.checkMaxValue();
        minutes.setValue(1);
        seconds.setValue(30);
        ((NumberPicker) picker.getDialog().findViewById(R.id.number_picker_preference_milliseconds)).setValue(0);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ListPreference) settings.findPreference(context.getString(R.string.pref_sensitivity_range_key))).setValue(range.name());
        // The summaries must show the new GPS state, interval and range before anything is
        // written.
        assertTrue(host.runUntil(() -> summariesShow(false, interval, range), 1000));
        shadowOf(activity).clickMenuItem(R.id.write_expom_settings);
        host.run(100);
        AlertDialog question = writeQuestion();
        assertNotNull(host.describe(), question);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is judged on the meter's own state as well as the toast, so the write really
        // reached the device.
        assertTrue(host.runUntil(() -> ShadowToast.showedToast(context.getString(R.string.expom_settings_write_success))
                && !meter.isGpsEnabled() && meter.getSampleInterval() == interval, 5000));
        for (BandMeasurementSetting band : meter.getBandSettings()) {
            assertEquals(range, band.getSensitivity());
        }
        // The range was written to every band, and the band count did not change.
        assertEquals(config.bands.size(), meter.getBandSettings().size());

        // Back, then the tile again: the settings are read anew and show what was written. The
        // app's copy is put back to the old values first, so only the device can bring them.
        activity.onBackPressed();
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 3000));
        assertNull(writeQuestion());
        // The app's copy is set back to the configured values; if the screen were filled from this
        // copy, the old summaries would show.
        ExpoMRf4 device = viewModel.getSelectedExpoMRf4().getValue();
        device.getSystemSettingsPacket().getPeripheralPowerSettings().setEnableGps(config.gpsEnabled);
        device.getMeasurementSettingsPacket().setSampleInterval(config.sampleInterval);
        device.getMeasurementSettingsPacket().getBandMeasurementSettings().get(0).setSensitivity(config.bands.get(0).sensitivity);
        tapTile(2);
        // Only a new read from the meter can bring back the written GPS state, interval and range.
        assertTrue(host.describe(), host.runUntil(() -> host.shownFragment() instanceof ExpoMPreferenceFragment
                && progressDialogText() == null && summariesShow(false, interval, range), 10000));
    }

    @Test
    public void deviceSettingsOfAMeterWithoutBandsAskNothingOnBack() {
        // With no bands the settings screen still loads, and leaving it must not offer a write.
        config.bands = new ArrayList<>();
        connect();
        tapTile(2);
        assertTrue(host.describe(), host.runUntil(() -> host.shownFragment() instanceof ExpoMPreferenceFragment
                && progressDialogText() == null, 10000));
        activity.onBackPressed();
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 3000));
        assertNull(writeQuestion());
    }

    //region Fixture

    /**
     * Main screen with the hotspot on, the stand-in started, selected in the spinner and its
     * connect sequence (calibration, settings, status, band names) finished.
     */
    private void connect() {
        // Connecting is discover and select, followed by the wait for the connect sequence to
        // finish.
        discover();
        select();
        // Done when a device exists, no progress dialog is queued or showing, and the band name
        // list has one entry per configured band.
        assertTrue(host.describe(), host.runUntil(() -> {
            ExpoMRf4 device = viewModel.getSelectedExpoMRf4().getValue();
            return device != null && viewModel.getProgressDialogQueue().getValue() == 0
                    && progressDialogText() == null
                    && device.getBandNamesListPacket().getBandNamesList().size() == config.bands.size();
        }, 20000));
        // Toasts from connecting are cleared so each test's toast checks see only its own
        // messages.
        ShadowToast.reset();
    }

    /** Main screen with the hotspot on and the stand-in listed in the spinner. */
    private void discover() {
        // Host launches the activity; the ViewModel is then taken from the same activity, so it is
        // the instance the fragments share.
        activity = host.launch(MainActivity.class);
        host.hotspot(true);
        viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        meter = new MeterStandIn(config);
        meter.start();
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The spinner holds more than one entry only once the meter has been found, since the
        // meter's row is at index 1.
        assertTrue(host.describe(), host.runUntil(() -> spinner.getCount() > 1, 5000));
    }

    /** The stand-in selected in the spinner. */
    private void select() {
        // The first device's row.
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // The ViewModel's selected id must equal the configured device id; setSelection alone is
        // not enough.
        assertTrue(host.describe(), host.runUntil(() -> viewModel.getSelectedDeviceId().getValue() == config.deviceId, 5000));
    }

    private void tapTile(int position) {
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 2000));
        GridView tiles = activity.findViewById(R.id.grid_view_image_text);
        // Waits for the main screen first, because a child at the tile position only exists while
        // the grid is shown.
        tiles.performItemClick(tiles.getChildAt(position), position, position);
    }

    /** Text of the progress dialog while it shows, else null. */
    private String progressDialogText() {
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ProgressDialogFragment");
        // The fragment can stay in the manager after its dialog closes, so both the dialog and
        // isShowing are checked.
        if (progress == null || progress.getDialog() == null || !progress.getDialog().isShowing()) {
            return null;
        }
        TextView text = progress.getDialog().findViewById(R.id.fragment_progress_dialog_info_textview);
        return text.getText().toString();
    }

    private String actionBarTitle() {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private String title(ViewMode mode) {
        // Gives the title the screens are expected to show: the mode name, then the first band's
        // range, e.g. the mode name, a newline and "Range: 20 V/m".
        return mode.name + "\nRange: " + config.bands.get(0).sensitivity.value + " V/m";
    }

    /** The sample button (the sample item's action view) in the action bar. */
    private View sampleButton() {
        return findByDescription(activity.getWindow().getDecorView(), context.getString(R.string.content_description_sample));
    }

    private static View findByDescription(View view, String description) {
        // Depth first from the decor view; String.valueOf turns a missing description into "null",
        // so it never matches a real description, and views that are not shown are not returned.
        if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean sampleIconIs(int drawableId) {
        View button = sampleButton();
        // Robolectric records the resource a drawable came from, which tells the on and off icons
        // apart.
        return button != null && shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId() == drawableId;
    }

    /** The stand-in's sample count once it has not changed for 300 ms (within 5 s). */
    private long settledSequenceNumber() {
        // The 5 s limit stops the loop with a failure if samples never stop arriving.
        long end = System.currentTimeMillis() + 5000;
        long last = -1;
        // Starting from -1 makes the first pass read the count; the loop ends only when two reads
        // 300 ms apart agree.
        while (last != meter.getSequenceNumber()) {
            assertTrue("samples keep coming", System.currentTimeMillis() < end);
            last = meter.getSequenceNumber();
            host.run(300);
        }
        return last;
    }

    //endregion

    //region Live view rows

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.fragment_liveview_recycler_view);
        // The holder is null while the list is missing or the row is not laid out, so callers poll
        // until it appears.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String label(int position) {
        View row = row(position);
        return row == null ? null : ((TextView) row.findViewById(R.id.frequency)).getText().toString();
    }

    private static String frequencyText(MeterConfig.Band band) {
        // Locale.ROOT keeps the dot as decimal separator: 900000 kHz gives "900.0 MHz".
        return String.format(Locale.ROOT, "%.1f MHz", band.centerFrequencyKHz / 1000.0);
    }

    /**
     * Whether every band's row shows its name, the expected value(s) in V/m and bar(s) in percent
     * of the band's range, for the given view mode.
     */
    private boolean rowsShow(ViewMode mode) {
        RecyclerView list = activity.findViewById(R.id.fragment_liveview_recycler_view);
        // A row count different from the band count fails at once, before any row is read.
        if (list == null || list.getAdapter().getItemCount() != config.bands.size()) {
            return false;
        }
        for (int i = 0; i < config.bands.size(); i++) {
            MeterConfig.Band band = config.bands.get(i);
            View row = row(i);
            if (row == null || !band.name.equals(label(i))) {
                return false;
            }
            // field[0] is the RMS value and field[1] the peak value, as the mode checks below use
            // them.
            double[] field = meter.fieldAt(band.centerFrequencyKHz, band.bandwidthId);
            int range = band.sensitivity.value;
            boolean ok;
            // Stacked rows show both values and both bars; PEAK shows only the peak value, without
            // a bar; RMS shows the RMS value and its bar.
            if (mode == ViewMode.DISPLAY_TYPE_STACKED) {
                ok = shows(row, R.id.value_rms, field[0]) && shows(row, R.id.value_peak, field[1])
                        && bar(row, R.id.progress_bar_rms, field[0], range) && bar(row, R.id.progress_bar_peak, field[1], range);
            } else {
                // In PEAK mode the bar check is skipped.
                ok = shows(row, R.id.value, mode == ViewMode.DISPLAY_TYPE_PEAK ? field[1] : field[0])
                        && (mode == ViewMode.DISPLAY_TYPE_PEAK || bar(row, R.id.progress_bar, field[0], range));
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A value text like "1.5 V/m" (three decimals at most) within the tolerance of expected. */
    private static boolean shows(View row, int id, double expected) {
        TextView view = row.findViewById(id);
        if (view == null) {
            return false;
        }
        String text = view.getText().toString();
        // The unit is cut off by dropping the last four characters (" V/m"); "1.5 V/m" parses to
        // 1.5.
        return text.matches("\\d+(\\.\\d{1,3})? V/m")
                && Math.abs(Double.parseDouble(text.substring(0, text.length() - 4)) - expected) <= TOLERANCE;
    }

    /** A bar of 0..100 filled to the value's percentage of the range (truncated, ±1). */
    private static boolean bar(View row, int id, double value, int range) {
        ProgressBar bar = row.findViewById(id);
        // Expected progress is truncated percent of range: 1.5 V/m in a 20 V/m range gives (int)
        // 7.5 = 7, so 6 to 8 pass.
        return bar != null && bar.getMax() == 100 && Math.abs(bar.getProgress() - (int) (value * 100 / range)) <= 1;
    }

    //endregion

    //region Spectrum scan bars

    private void checkBars(BarChart chart, List<Long> points, ViewMode mode) {
        assertEquals(title(mode), actionBarTitle());
        // One data set in every mode; stacking shows up as per-entry y values, not as extra sets.
        assertEquals(1, chart.getData().getDataSetCount());
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(points.size(), set.getEntryCount());
        float top = 0;
        for (int i = 0; i < points.size(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            double[] field = meter.fieldAt(points.get(i), config.scanBandwidthId);
            String at = mode.name + " at " + points.get(i) + " kHz";
            // X is in MHz: 900000 kHz is expected at 900.0.
            assertEquals(at, points.get(i) / 1000.0, entry.getX(), TOLERANCE);
            if (mode == ViewMode.DISPLAY_TYPE_STACKED) {
                assertTrue(at, entry.isStacked());
                assertEquals(at, field[0], entry.getYVals()[0], TOLERANCE);
                // The stacked part above RMS is peak minus RMS, never negative: RMS 2.0 and peak
                // 3.5 give parts 2.0 and 1.5 and a total of 3.5.
                assertEquals(at, Math.max(0, field[1] - field[0]), entry.getYVals()[1], TOLERANCE);
                assertEquals(at, Math.max(field[0], field[1]), entry.getY(), TOLERANCE);
            } else {
                assertFalse(at, entry.isStacked());
                assertEquals(at, mode == ViewMode.DISPLAY_TYPE_PEAK ? field[1] : field[0], entry.getY(), TOLERANCE);
            }
            top = Math.max(top, entry.getY());
        }
        // The axes must span all points, and the y axis must reach the highest bar.
        assertTrue(chart.getXChartMin() <= points.get(0) / 1000f);
        assertTrue(chart.getXChartMax() >= points.get(points.size() - 1) / 1000f);
        assertTrue(chart.getYChartMax() >= top);
    }

    //endregion

    //region Device settings

    private boolean summariesShow(boolean gps, long interval, BandMeasurementSetting.SENSITIVITY range) {
        Fragment fragment = host.shownFragment();
        if (!(fragment instanceof ExpoMPreferenceFragment)) {
            return false;
        }
        ExpoMPreferenceFragment settings = (ExpoMPreferenceFragment) fragment;
        // All summaries must match at once; the production year is "20" followed by the first two
        // digits of the device id, so an id starting with 21 gives "2021".
        return summary(settings, R.string.pref_gps_switch_key,
                        context.getString(gps ? R.string.gps_module_enabled : R.string.gps_module_disabled))
                && summary(settings, R.string.pref_sample_interval_key, MillisecondsHelper.getString((int) interval))
                && summary(settings, R.string.pref_sensitivity_range_key, range.value + " V/m")
                && summary(settings, R.string.pref_device_name_key, config.deviceName)
                && summary(settings, R.string.pref_batsoc_key, config.batteryStateOfCharge + "%")
                && summary(settings, R.string.pref_vbat_key, config.batteryMilliVolt + " mV")
                && summary(settings, R.string.pref_tempc_key, config.temperature + " °C")
                && summary(settings, R.string.pref_fw_version_key, config.firmwareMajor + "." + config.firmwareMinor)
                && summary(settings, R.string.pref_production_year_key, "20" + String.valueOf(config.deviceId).substring(0, 2))
                && summary(settings, R.string.pref_last_caldate_key, String.format(Locale.ROOT, "%02d-%02d-%04d",
                        config.calibrationDay, config.calibrationMonth, config.calibrationYear));
    }

    private boolean summary(ExpoMPreferenceFragment settings, int keyId, String expected) {
        Preference preference = settings.findPreference(context.getString(keyId));
        // String.valueOf turns a null summary into "null", so a missing summary does not match.
        return preference != null && expected.equals(String.valueOf(preference.getSummary()));
    }

    /** The "write the changes?" dialog while it shows, else null. */
    private AlertDialog writeQuestion() {
        // Among all dialogs Robolectric has shown, the first AlertDialog that is still showing and
        // contains the write question text is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && Host.findText(dialog.getWindow().getDecorView(),
                    context.getString(R.string.question_write_changes_to_expom)) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    //endregion
}
