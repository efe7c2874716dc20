package ch.velrerio.expomrf4app.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementData;

import java.util.List;

/**
 * The adapter provides the list of bars of the live view and handles the selection
 * of the different visual modes via its ViewHolders.
 *
 * Handles different cases of screen orientations and single/stacked view modes.
 *
 */
public class LiveViewBarGraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private final float density;
    private boolean isTablet;

    private List<MeasurementData> listItems;
    private boolean supportsBandNames;
    /**
     * Must hold one entry per row in listItems, since rows look up their mode by adapter position.
     */
    private List<BandViewMode> bandViewModeList;
    private ViewMode viewMode;
    private ViewSize viewSize;

    private int maxValueWidthSingle;
    private int maxValueWidthStacked;

    /* Text sizes are derived from the view size by dividing it by a factor of 2 for the single
    mode and 3 for the stacked mode.*/
    private static final int VIEWSIZE_FACTOR_SINGLE = 2;
    private static final int VIEWSIZE_FACTOR_STACKED = 3;

    // Widest expected value text, used for sizing the value views
    private final static String MAX_SHOWN_VALUE = "9999.999 V/m";

    /**
     * viewSize must be non-null, because value widths are measured here from it.
     */
    public LiveViewBarGraphAdapter(List<MeasurementData> listItems,
                                   Context context,
                                   ViewMode viewMode,
                                   ViewSize viewSize,
                                   List<BandViewMode> bandViewModeList,
                                   boolean isTablet) {
        this.listItems = listItems;
        this.bandViewModeList = bandViewModeList;
        // Until setSupportsBandNames(true) is called, every row shows only the frequency, whatever
        // its band view mode.
        this.supportsBandNames = false;

        this.context = context;
        this.viewMode = viewMode;

        this.isTablet = isTablet;

        // Must run after context is assigned, because measuring the value width builds a TextView
        // from it.
        setViewSize(viewSize);

        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The stored list is read directly by the holders, and nothing here triggers a redraw.
     */
    public void setListItems(List<MeasurementData> listItems) {
        this.listItems = listItems;
    }

    public void setBandViewModeList(List<BandViewMode> bandViewModeList) {
        this.bandViewModeList = bandViewModeList;
    }

    public void setSupportsBandNames(boolean supportsBandNames) {
        this.supportsBandNames = supportsBandNames;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public ViewSize getViewSize() {
        return viewSize;
    }

    /**
     * Recomputes the measured widths but does not rebind rows already on screen.
     */
    public void setViewSize(ViewSize viewSize) {
        this.viewSize = viewSize;

        // Needs to be recalculated every time on viewSize change!
        maxValueWidthSingle = calculateMaxValueWidth(viewSize.id / (float) VIEWSIZE_FACTOR_SINGLE);
        // With VIEWSIZE_MEDIUM (32) this measures the sample text at 16 sp and at about 10.67 sp.
        maxValueWidthStacked = calculateMaxValueWidth(viewSize.id / (float) VIEWSIZE_FACTOR_STACKED);
    }

    /**
     * Measures the width of MAX_SHOWN_VALUE at the given text size, so the shown value is
     * always fully visible.
     *
     * @param textSize The text size in sp.
     * @return The max width value that should accommodate the string MAX_SHOWN_VALUE.
     */
    private int calculateMaxValueWidth(float textSize) {
        TextView textView = new TextView(context);
        // 2 = TypedValue.COMPLEX_UNIT_SP
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setText(MAX_SHOWN_VALUE);
        // A spec of 0 is UNSPECIFIED with size 0, so the text measures at its natural, unwrapped
        // width in pixels.
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    /**
     * Inflates the layout matching the view type.
     *
     * @param parent - parent view group for the bar views.
     * @param viewType - the type of view to show (rms, peak or stacked).
     * @return a new view holder containing the progress bar for the respective channel.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Read once per holder and kept for its lifetime; a holder never re-reads the orientation.
        int screenOrientation = context.getResources().getConfiguration().orientation;

        // Creating correct view depending on viewMode
        if (viewType == ViewMode.DISPLAY_TYPE_STACKED.id) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.live_view_progress_bar_stacked, parent, false);
            return new StackedViewHolder(view, screenOrientation);
        } else if (viewType == ViewMode.DISPLAY_TYPE_PEAK.id) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.live_view_progress_bar_peak, parent, false);
            return new PeakViewHolder(view, screenOrientation);
        }

        // else DISPLAY_TYPE_RMS.id
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.live_view_progress_bar_rms, parent, false);
        return new RmsViewHolder(view, screenOrientation);

    }

    /**
     * Dispatches on the holder's class, not on viewType. Any holder that is neither stacked nor
     * peak is cast to RmsViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StackedViewHolder) {
            // Stacked view
            StackedViewHolder viewHolder = (StackedViewHolder) holder;
            viewHolder.bind(position);
        } else if (holder instanceof PeakViewHolder){
            // Peak value view
            PeakViewHolder viewHolder = (PeakViewHolder) holder;
            viewHolder.bind(position);
        } else {
            RmsViewHolder viewHolder = (RmsViewHolder) holder;
            // Rms value view
            viewHolder.bind(position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type. After setViewMode, rows need rebinding before holders of
        // the new layout are created. Ids other than stacked and peak fall back to the RMS layout.
        return viewMode.id;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    // Base ViewHolder class extended by the respective
    // StackedViewHolder, PeakViewHolder and RmsViewHolder
    public class LiveViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout parent;
        public final TextView frequency;

        // Used for determining portrait/landscape mode and determining
        // whether or not show band names or not.
        public final int screenOrientation;

        public LiveViewHolder(View itemView, int screenOrientation) {
            super(itemView);
            this.screenOrientation = screenOrientation;

            parent = itemView.findViewById(R.id.progress_bar_parent);

            frequency = itemView.findViewById(R.id.frequency);
            frequency.setVerticalScrollBarEnabled(false);

            // The position is looked up at click time, not bind time, because recycled holders
            // move between rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    // While the adapter data changes the holder has no position; the tap is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // This changes the list handed to the adapter in place. NAME_AND_FREQUENCY
                    // entries are left as they are.
                    BandViewMode currentBandViewMode = bandViewModeList.get(position);
                    if (currentBandViewMode == BandViewMode.BAND_VIEW_MODE_NAME) {
                        bandViewModeList.set(position, BandViewMode.BAND_VIEW_MODE_FREQUENCY);
                    } else if (currentBandViewMode == BandViewMode.BAND_VIEW_MODE_FREQUENCY) {
                        bandViewModeList.set(position, BandViewMode.BAND_VIEW_MODE_NAME);
                    }

                    // The label and values are refreshed directly, without a full rebind of the
                    // row.
                    updateBandTextView(position);
                    updateValues(position);
                }
            });
        }

        public void updateBandTextView(int position) {
            MeasurementData listItem = listItems.get(position);
            String bandName = listItem.getBandName();

            // Center frequency rounded to one decimal place in MHz
            double frequencyValue = Math.round(listItem.getBandMeasurementSetting().getCenterFrequency() / 100.0) / 10.0;

            // Without band names the band view mode and orientation are ignored.
            if (!supportsBandNames) {
                frequency.setText(frequencyValue + " MHz");
                return;
            }

            // In landscape mode or on a tablet both band name and frequency are shown,
            // otherwise the text depends on the band view mode
            if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE && !isTablet) {
                if (bandViewModeList.get(position) == BandViewMode.BAND_VIEW_MODE_NAME_AND_FREQUENCY) {
                    frequency.setText(bandName + " (" + frequencyValue + " MHz)");
                } else {
                    if (bandViewModeList.get(position) == BandViewMode.BAND_VIEW_MODE_NAME) {
                        frequency.setText(bandName + "");
                    }else {
                        frequency.setText(frequencyValue + " MHz");
                    }
                }
            } else {
                frequency.setText(bandName + " (" + frequencyValue + " MHz)");
            }
        }

        // Overridden by the respective ViewHolder classes
        public void updateValues(int position) {
            // Never reached through this adapter, which only creates the three subclasses.
            throw new UnsupportedOperationException();
        }

    }


    // Single-mode ViewHolder for RMS view
    public class RmsViewHolder extends LiveViewHolder {

        public final ProgressBar progressBar;
        public final TextView value;
        public final TextView viewmode;

        public RmsViewHolder(View itemView, int screenOrientation) {
            super(itemView, screenOrientation);

            progressBar = itemView.findViewById(R.id.progress_bar);
            value = itemView.findViewById(R.id.value);
            viewmode = itemView.findViewById(R.id.viewmode);

            progressBar.setVerticalScrollBarEnabled(false);
            value.setVerticalScrollBarEnabled(false);
            viewmode.setVerticalScrollBarEnabled(false);
        }

        public void bind(int position) {
            float textSize = viewSize.id / (float) VIEWSIZE_FACTOR_SINGLE;

            // The row height converts dp to px, e.g. 32 * 2.0 density = 64 px.
            parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (viewSize.id * density)));

            frequency.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Sets the fixed width value that accomodates the largest value
            value.setWidth(maxValueWidthSingle);

            // Viewmode shows the type of value: RMS/Peak
            viewmode.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            updateBandTextView(position);
            updateValues(position);
        }

        @Override
        public void updateValues(int position) {
            MeasurementData listItem = listItems.get(position);
            double value100 = listItem.getCalibratedRmsValue() * 100.0d;
            // The bar shows RMS as a percentage of the sensitivity value, e.g. 0.5 V/m over 1.0
            // gives 50. The cast truncates toward zero.
            int progress = (int) (value100 / listItem.getBandMeasurementSetting().getSensitivity().value);
            progressBar.setProgress(progress);

            // Rounds to three decimals, but trailing zeros are dropped, so 1.5 shows as "1.5 V/m",
            // not "1.500".
            value.setText(Math.round(listItem.getCalibratedRmsValue() * 1000.0d) / 1000.0d + " V/m");
        }
    }


    // Single-mode ViewHolder for peak view
    public class PeakViewHolder extends LiveViewHolder {

        public final ProgressBar progressBar;
        public final TextView value;
        public final TextView viewmode;

        public PeakViewHolder(View itemView, int screenOrientation) {
            super(itemView, screenOrientation);

            progressBar = itemView.findViewById(R.id.progress_bar);
            value = itemView.findViewById(R.id.value);
            viewmode = itemView.findViewById(R.id.viewmode);

            progressBar.setVerticalScrollBarEnabled(false);
            value.setVerticalScrollBarEnabled(false);
            viewmode.setVerticalScrollBarEnabled(false);
        }

        void bind(int position) {
            float textSize = viewSize.id / (float) VIEWSIZE_FACTOR_SINGLE;

            parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (viewSize.id * density)));

            frequency.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Sets the fixed width value that accomodates the largest value
            value.setWidth(maxValueWidthSingle);

            // Viewmode shows the type of value: RMS/Peak
            viewmode.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            updateBandTextView(position);
            updateValues(position);
        }

        @Override
        public void updateValues(int position) {
            MeasurementData listItem = listItems.get(position);

            // On the UI we show the peak value, but the progress bar uses
            // the rms value
            double value100 = listItem.getCalibratedRmsValue() * 100.0d;
            int progress = (int) (value100 / listItem.getBandMeasurementSetting().getSensitivity().value);
            progressBar.setProgress(progress);

            value.setText(Math.round(listItem.getCalibratedPeakValue() * 1000.0d) / 1000.0d + " V/m");
        }

    }


    // Stacked-mode ViewHolder for both RMS and peak view
    public class StackedViewHolder extends LiveViewHolder {

        public final ProgressBar progressBarRms;
        public final ProgressBar progressBarPeak;
        public final TextView valueRms;
        public final TextView valuePeak;
        public final TextView viewmodeRms;
        public final TextView viewmodePeak;

        public StackedViewHolder(View itemView, int screenOrientation) {
            super(itemView, screenOrientation);

            progressBarRms = itemView.findViewById(R.id.progress_bar_rms);
            progressBarPeak = itemView.findViewById(R.id.progress_bar_peak);
            valueRms = itemView.findViewById(R.id.value_rms);
            valuePeak = itemView.findViewById(R.id.value_peak);
            viewmodeRms = itemView.findViewById(R.id.viewmode_peak);
            viewmodePeak = itemView.findViewById(R.id.viewmode_rms);

            progressBarRms.setVerticalScrollBarEnabled(false);
            progressBarPeak.setVerticalScrollBarEnabled(false);
            valueRms.setVerticalScrollBarEnabled(false);
            valuePeak.setVerticalScrollBarEnabled(false);
            viewmodeRms.setVerticalScrollBarEnabled(false);
            viewmodePeak.setVerticalScrollBarEnabled(false);
        }

        public void bind(int position) {
            // In stacked mode the band label keeps the single-mode size, while the two value lines
            // use the smaller third size.
            float textSizeDouble = viewSize.id / (float) VIEWSIZE_FACTOR_SINGLE;
            float textSizeTriple = viewSize.id / (float) VIEWSIZE_FACTOR_STACKED;

            parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (viewSize.id * density)));

            frequency.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeDouble);

            valueRms.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeTriple);

            valuePeak.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeTriple);

            // Sets the fixed width value that accomodates the largest value
            valueRms.setWidth(maxValueWidthStacked);
            // Both values use the stacked width, measured at the same third size as their text.
            valuePeak.setWidth(maxValueWidthStacked);

            // Viewmode shows the type of value: RMS/Peak
            viewmodeRms.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeTriple);

            viewmodePeak.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeTriple);

            updateBandTextView(position);
            updateValues(position);
        }

        @Override
        public void updateValues(int position) {
            MeasurementData listItem = listItems.get(position);

            double rmsValue100 = listItem.getCalibratedRmsValue() * 100.0d;
            // Both bars are scaled to the same sensitivity value, so the peak bar is never shorter
            // than the RMS bar when peak ≥ RMS.
            int progressRmsValue = (int) (rmsValue100 / listItem.getBandMeasurementSetting().getSensitivity().value);

            double peakValue100 = listItem.getCalibratedPeakValue() * 100.0d;
            int progressPeakValue = (int) (peakValue100 / listItem.getBandMeasurementSetting().getSensitivity().value);

            // Updates progress of the underlying bar. If the stacked display is used, both rms and peak values are displayed
            progressBarRms.setProgress(progressRmsValue);

            progressBarPeak.setProgress(progressPeakValue);

            // Get same 3 dec places -> change rounded rms into double format
            valueRms.setText(Math.round(listItem.getCalibratedRmsValue() * 1000.0d) / 1000.0d + " V/m");

            valuePeak.setText(Math.round(listItem.getCalibratedPeakValue() * 1000.0d) / 1000.0d + " V/m");
        }

    }

}
