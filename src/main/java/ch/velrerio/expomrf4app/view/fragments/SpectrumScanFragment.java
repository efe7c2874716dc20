/*
 * Draws the latest spectrum scan of the selected device as a bar chart, with one bar per band at
 * its center frequency, in RMS, peak or stacked RMS-plus-peak mode. onCreateView builds the chart
 * and an empty data list. onCreateOptionsMenu gets the activity-wide MainViewModel, sets up the
 * sample button and observes both the view mode and the selected device. A device update replaces
 * measurementDataList, redraws and resets the zoom. The view-mode menu item only changes the mode
 * in the view model, and the observer then redraws.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementData;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementSample;
import ch.velrerio.expomrf4app.view.adapter.ViewMode;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;

public class SpectrumScanFragment extends Fragment {

    private static final float MINIMUM_FREQUENCY_MHZ = 50f;
    /**
     * Bar width in x-axis units; x values are the center frequency divided by 1000.
     */
    private static final float FREQUENCY_SPACING_MHZ = 35f;

    private static final float SPACE_TOP_PERCENT = 15f;
    private static final float SPACE_TOP = 15f;
    private static final int YAXIS_LABEL_COUNT = 8;
    private static final int XAXIS_LABEL_COUNT = 6;

    /**
     * The chart library draws value labels only while no more than this many entries are visible.
     */
    private static final int MAX_VISIBLE_VALUE_COUNT = 20;
    private static final int DISPLAY_NUMBER_OF_DECIMALS = 3;

    private static final float VALUE_TEXT_SIZE = 10f;

    private BarChart chart;

    /**
     * Custom action bar title; it is found in onCreateOptionsMenu, so updateTitle depends on the
     * menu having been created.
     */
    private TextView actionBarTitle;

    private MainViewModel mainViewModel;

    /**
     * Readings of the last usable scan. It starts empty in onCreateView and is replaced on each
     * qualifying device update.
     */
    private List<MeasurementData> measurementDataList;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.spectrum_scan_fragment_menu, menu);
        // The cast assumes the host activity is an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title_layout);
        // Looked up only after setCustomView, because that call inflates the layout holding the
        // title view.
        actionBarTitle = requireActivity().findViewById(R.id.action_bar_title);

        MenuItem sampleButton = menu.findItem(R.id.spectrum_scan_sample);

        sampleButton.setActionView(R.layout.sample_action_item);

        // A short press requests a sample only while auto refresh is off. The listener expects the
        // auto-refresh flag to hold a value.
        sampleButton.getActionView().setOnClickListener(v -> {
            if(!mainViewModel.getSampleAutoRefreshEnabled().getValue()) {
                mainViewModel.spectrumScanSampleButtonShortPress();
            }
        });
        // A long press goes to the view model whatever the auto-refresh state. Returning true
        // consumes the press, so the click handler does not also fire.
        sampleButton.getActionView().setOnLongClickListener(v -> {
            mainViewModel.liveViewSampleButtonLongPress();
            return true;
        });

        // Shared with the activity, so mode and device selection are shared with other fragments.
        // The click handlers above only run later, by which time this field is set.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        mainViewModel.getSpectrumScanViewModeSelection().observe(getViewLifecycleOwner(), this::updateView);
        // Any missing piece (device, sample, list) or a data type other than 1 leaves the current
        // chart as it is.
        mainViewModel.getSelectedExpoMRf4().observe(getViewLifecycleOwner(), expoMRf4 -> {
            if(expoMRf4 == null) {
                return;
            }
            MeasurementSample scanPacket = expoMRf4.getScanPacket().getMeasurementSample();
            if(scanPacket == null) {
                return;
            }
            if(scanPacket.getDataType() != 1) {
                return;
            }
            this.measurementDataList = scanPacket.getMeasurementDataList();
            if(measurementDataList == null) {
                return;
            }
            // Redraws with the current mode, then resets any zoom so the new scan is fully
            // visible.
            updateView(mainViewModel.getSpectrumScanViewModeSelection().getValue());
            fitScreen();
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only cycles the mode; the redraw comes from the mode observer.
        if(item.getItemId() == R.id.spectrum_scan_view_mode) {
            switchViewMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu, and with it all the observers, to run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spectrum_scan, container, false);

        chart = view.findViewById(R.id.fragment_spectrum_scan_chart);

        // Starts empty so that the title shows "-" for the range until a scan arrives.
        measurementDataList = new ArrayList<>();

        initBarChart();
        return view;
    }

    public void switchViewMode () {
        // Cycles RMS → PEAK → STACKED → RMS.
        switch (mainViewModel.getSpectrumScanViewModeSelection().getValue()) {
            case DISPLAY_TYPE_RMS:
                mainViewModel.setSpectrumScanViewModeSelection(ViewMode.DISPLAY_TYPE_PEAK);
                break;
            case DISPLAY_TYPE_PEAK:
                mainViewModel.setSpectrumScanViewModeSelection(ViewMode.DISPLAY_TYPE_STACKED);
                break;
            case DISPLAY_TYPE_STACKED:
                mainViewModel.setSpectrumScanViewModeSelection(ViewMode.DISPLAY_TYPE_RMS);
                break;
        }
    }

    /**
     * The range comes from the first reading's sensitivity only; with no readings it shows "-".
     * The title has two lines: the mode name, then the range.
     */
    private void updateTitle() {
        String sensitivity = "-";
        if(!measurementDataList.isEmpty()) {
            sensitivity = "" + measurementDataList.get(0).getBandMeasurementSetting().getSensitivity().value;
        }
        actionBarTitle.setText(mainViewModel.getSpectrumScanViewModeSelection().getValue().name + "\nRange: " + sensitivity + " V/m");
    }

    private void initBarChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(MAX_VISIBLE_VALUE_COUNT);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);
        chart.setHighlightFullBarEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        // Only double tap does anything: it resets the zoom, since the built-in double-tap zoom is
        // turned off above.
        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                chart.fitScreen();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setDrawGridLines(true);
        // X labels are at least 50 units apart.
        xAxis.setGranularity(50f);
        xAxis.setLabelCount(XAXIS_LABEL_COUNT);
        xAxis.setDrawLimitLinesBehindData(true);

        YAxis leftAxis = chart.getAxisLeft();
        // false lets the library adjust the label count instead of forcing exactly eight.
        leftAxis.setLabelCount(YAXIS_LABEL_COUNT, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setSpaceTop(SPACE_TOP_PERCENT);
        leftAxis.setDrawGridLines(true);
        // Bars always rise from 0 rather than from the smallest value.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    private void fitScreen() {
        chart.fitScreen();
    }

    private void showRmsData() {
        // One bar per reading at x = centerFrequency / 1000, e.g. 900000 gives a bar at 900, with
        // height set to the calibrated RMS value.
        ArrayList<BarEntry> values = new ArrayList <>();

        for(MeasurementData measurementData : measurementDataList) {
            values.add(new BarEntry(measurementData.getBandMeasurementSetting().getCenterFrequency() / 1000f, (float) measurementData.getCalibratedRmsValue()));
        }

        BarDataSet barDataSet = new BarDataSet(values, "data");
        barDataSet.setColors(requireContext().getResources().getColor(R.color.color_spectrum_scan_bar_rms));

        BarData barData = new BarData(barDataSet);
        barData.setValueTextSize(VALUE_TEXT_SIZE);
        barData.setBarWidth(FREQUENCY_SPACING_MHZ);
        barData.setHighlightEnabled(false);
        // These bars are not stacked, so the formatter just prints each value with three decimals
        // and no suffix.
        barData.setValueFormatter(new StackedValueFormatter(true, "", DISPLAY_NUMBER_OF_DECIMALS));

        // set data
        chart.setData(barData);
        // Pads the x range by half a bar so the outermost bars are not cut off.
        chart.setFitBars(true);
    }

    /**
     * Same as showRmsData but with the calibrated peak value and the peak color.
     */
    private void showPeakData() {
        ArrayList<BarEntry> values = new ArrayList <>();

        for(MeasurementData measurementData : measurementDataList) {
            values.add(new BarEntry(measurementData.getBandMeasurementSetting().getCenterFrequency() / 1000f, (float) measurementData.getCalibratedPeakValue()));
        }

        BarDataSet barDataSet = new BarDataSet(values, "data");
        barDataSet.setColors(requireContext().getResources().getColor(R.color.color_spectrum_scan_bar_peak));

        BarData barData = new BarData(barDataSet);
        barData.setValueTextSize(VALUE_TEXT_SIZE);
        barData.setBarWidth(FREQUENCY_SPACING_MHZ);
        barData.setHighlightEnabled(false);
        barData.setValueFormatter(new StackedValueFormatter(true, "", DISPLAY_NUMBER_OF_DECIMALS));

        // set data
        chart.setData(barData);
        chart.setFitBars(true);
    }

    /**
     * Each bar stacks the RMS value with the part of the peak above it, so the full bar height
     * equals the peak.
     */
    private void showStackedData() {
        final String[] labels;
        labels = new String[2];

        ArrayList <BarEntry> values = new ArrayList<>();

        for (MeasurementData measurementData: measurementDataList) {
            float rms = (float) measurementData.getCalibratedRmsValue();
            float peak = (float) measurementData.getCalibratedPeakValue();
            // For example, rms 0.8 and peak 1.2 give segments 0.8 and 0.4. A peak below the RMS
            // value gives a 0 top segment instead of a negative one.
            float peakRemaining = peak - rms;
            if(peakRemaining < 0) peakRemaining = 0;
            values.add(new BarEntry(measurementData.getBandMeasurementSetting().getCenterFrequency() / 1000f, new float[]{rms, peakRemaining}));
        }

        BarDataSet barDataSet = new BarDataSet(values, "data");
        labels[0] = "RMS";
        labels[1] = "PEAK";
        barDataSet.setStackLabels(labels);

        // The colors are applied in stack order: RMS for the bottom segment, peak for the top.
        barDataSet.setColors(requireContext().getResources().getColor(R.color.color_spectrum_scan_bar_rms),
                getContext().getResources().getColor(R.color.color_spectrum_scan_bar_peak));

        BarData barData = new BarData(barDataSet);
        barData.setValueTextSize(VALUE_TEXT_SIZE);
        barData.setBarWidth(FREQUENCY_SPACING_MHZ);
        barData.setHighlightEnabled(false);
        // With false, only the top segment is labelled, and it shows the stack total; in the
        // example above that is 1.200.
        barData.setValueFormatter(new StackedValueFormatter(false, "", DISPLAY_NUMBER_OF_DECIMALS));

        // set data
        chart.setData(barData);
        chart.setFitBars(true);
    }

    private void updateView(ViewMode viewMode) {
        switch (viewMode) {
            case DISPLAY_TYPE_RMS:
                showRmsData();
                break;
            case DISPLAY_TYPE_PEAK:
                showPeakData();
                break;
            case DISPLAY_TYPE_STACKED:
                showStackedData();
                break;
        }
        // Forces a redraw after the new data is set.
        chart.invalidate();
        // Runs after the data is set, so the range reflects the current readings.
        updateTitle();
    }
}
