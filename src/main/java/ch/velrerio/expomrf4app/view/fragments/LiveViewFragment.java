/*
 * Shows the selected device's latest single sample as a list of bar graphs and lets the user cycle
 * the display mode and bar size from the action bar. onCreateView builds the adapter over empty
 * lists. onCreateOptionsMenu then fetches the activity-scoped MainViewModel and observes its mode,
 * size, auto-refresh and selected-device values. Each observed change pushes the current lists and
 * flags into the adapter through updateView, which also rewrites the custom action bar title. The
 * mode and size menu items only write the next value into the view model, and the redraw arrives
 * back through the observers.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementData;
import ch.velrerio.expomrf4app.view.adapter.BandViewMode;
import ch.velrerio.expomrf4app.view.adapter.LiveViewBarGraphAdapter;
import ch.velrerio.expomrf4app.view.adapter.ViewMode;
import ch.velrerio.expomrf4app.view.adapter.ViewSize;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment for controlling the Live View mode of the App.
 */
public class LiveViewFragment extends Fragment {

    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance for the whole
     * activity; it is assigned in onCreateOptionsMenu, which the menu handlers and observers rely
     * on.
     */
    private MainViewModel mainViewModel;

    /**
     * Created in onCreateView and read by every observer callback, which reconfigures it and
     * triggers a rebind.
     */
    private LiveViewBarGraphAdapter adapter;
    private CountDownTimer sampleCountdownTimer;

    /**
     * Point at the selected device's current sample data; they start as empty lists in
     * onCreateView and are repointed on each non-null selected-device emission before updateView
     * hands them to the adapter.
     */
    private List<MeasurementData> measurementDataList;
    private List<BandViewMode> bandViewModeList;
    private boolean supportsBandNames;
    /**
     * Lives in the activity's custom action bar view, not in this fragment's layout; updateTitle
     * rewrites it.
     */
    private TextView actionBarTitle;
    private MenuItem sampleButton;

    /**
     * creates a LivewViewFragment
     */
    public LiveViewFragment() {
        //Required empty public constructor
    }

    /**
     * Designs the ActionBar
     *
     * @param menu the Menu
     * @param inflater   the inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu provides the sample, view-mode and view-size items used below and in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.liveview_fragment_menu, menu);
        //action bar design
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Shows the up arrow and swaps the logo for the custom title view whose TextView is looked
        // up next.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title_layout);
        actionBarTitle = requireActivity().findViewById(R.id.action_bar_title);
        //sample button
        sampleButton = menu.findItem(R.id.liveview_sample);
        // The item's default rendering is replaced by this layout; the listeners and the icon swap
        // below act on this action view, and the icon swap casts it to ImageButton.
        sampleButton.setActionView(R.layout.sample_action_item);
        sampleButton.getActionView().setOnClickListener((v) -> {
            // A short press requests a sample only while auto refresh is off; with auto refresh
            // on, short presses do nothing. The Boolean is unboxed, so the LiveData needs a value
            // before the first press.
            if (!mainViewModel.getSampleAutoRefreshEnabled().getValue()) {
                mainViewModel.liveViewSampleButtonShortPress();
            }
        });

        // A long press is forwarded whatever the auto-refresh state; returning true consumes it so
        // no short click follows.
        sampleButton.getActionView().setOnLongClickListener(v -> {
                //action on long click
                mainViewModel.liveViewSampleButtonLongPress();
                return true;
        });

        // The click listeners above only read mainViewModel when tapped, after this assignment has
        // run.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Observers bound to the view lifecycle are removed with the view; mode and size changes
        // reach the adapter through setViewMode and setViewSize, which both redraw.
        mainViewModel.getLiveViewModeSelection().observe(getViewLifecycleOwner(), this::setViewMode);
        mainViewModel.getLiveViewSizeSelection().observe(getViewLifecycleOwner(), this::setViewSize);
        // Keeps the sample icon in step with the auto-refresh flag, whichever screen changed it.
        mainViewModel.getSampleAutoRefreshEnabled().observe(getViewLifecycleOwner(), enabled -> {
            if (!enabled)
                ((ImageButton)sampleButton.getActionView()).setImageResource(R.drawable.ic_action_sample_off);
            else
                ((ImageButton)sampleButton.getActionView()).setImageResource(R.drawable.ic_action_sample_on);
        });
        // A null selection is ignored, so the last device's bars stay on screen.
        mainViewModel.getSelectedExpoMRf4().observe(getViewLifecycleOwner(), expoMRf4 -> {
            if (expoMRf4 != null) {
                measurementDataList = expoMRf4.getSingleSamplePacket().getMeasurementSample().getMeasurementDataList();
                bandViewModeList = expoMRf4.getBandViewModeList();
                supportsBandNames = expoMRf4.isSupportingBandNames();
                updateView();
            }
        });
    }

    /**
     * Gets triggered when the ActionBarItem is selected
     *
     * @param item the menu Item that was selected
     * @return truem iif the item was handeled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items only advance the view-model value; the redraw comes from the observers. The
        // superclass result is returned, not true for handled items.
        int itemId = item.getItemId();
        if (itemId == R.id.liveview_view_mode) {
            switchViewMode();
        } else if (itemId == R.id.liveview_view_size) {
            switchViewSize();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the fragment
     * @param savedInstanceState the saved instance state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, where the view model and
        // all observers are set up.
        setHasOptionsMenu(true);
    }


    /**
     * Creates the UI of the Fragment
     *
     * @param inflater the inflater
     * @param container the view group
     * @param savedInstanceState the saved instance state
     * @return the View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_liveview, container, false);
        //creates the recycler view
        RecyclerView recyclerView = view.findViewById(R.id.fragment_liveview_recycler_view);
        // Lets the RecyclerView skip relayout of itself when only item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //initial empty values for data
        measurementDataList = new ArrayList<>();
        bandViewModeList = new ArrayList<>();
        supportsBandNames = false;
        //creates the adapter for the recycler view
        adapter = new LiveViewBarGraphAdapter(measurementDataList, requireContext(), ViewMode.DISPLAY_TYPE_RMS, ViewSize.VIEWSIZE_MEDIUM, bandViewModeList, isTablet());
        // Defers restoring the saved scroll position until the adapter holds items.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        //return the view
        return view;
    }

    /**
     * Switches to the next ViewMode
     */
    public void switchViewMode() {
        // Cycles RMS, PEAK, STACKED, then back to RMS; any other value leaves the selection
        // unchanged.
        switch (mainViewModel.getLiveViewModeSelection().getValue()) {
            case DISPLAY_TYPE_RMS:
                mainViewModel.setLiveViewModeSelection(ViewMode.DISPLAY_TYPE_PEAK);
                break;
            case DISPLAY_TYPE_PEAK:
                mainViewModel.setLiveViewModeSelection(ViewMode.DISPLAY_TYPE_STACKED);
                break;
            case DISPLAY_TYPE_STACKED:
                mainViewModel.setLiveViewModeSelection(ViewMode.DISPLAY_TYPE_RMS);
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the next ViewSize
     */
    public void switchViewSize() {
        // Cycles SMALL, MEDIUM, BIG, then back to SMALL; any other value leaves the selection
        // unchanged.
        switch (mainViewModel.getLiveViewSizeSelection().getValue()) {
            case VIEWSIZE_SMALL:
                mainViewModel.setLiveViewSizeSelection(ViewSize.VIEWSIZE_MEDIUM);
                break;
            case VIEWSIZE_MEDIUM:
                mainViewModel.setLiveViewSizeSelection(ViewSize.VIEWSIZE_BIG);
                break;
            case VIEWSIZE_BIG:
                mainViewModel.setLiveViewSizeSelection(ViewSize.VIEWSIZE_SMALL);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the ViewMode
     * @param viewMode the ViewMode
     */
    private void setViewMode(ViewMode viewMode) {
        // The adapter takes the new mode before the full redraw so the title reads the updated
        // name.
        adapter.setViewMode(viewMode);
        updateView();
    }

    /**
     * Sets the ViewSize
     * @param viewSize the ViewSize
     */
    private void setViewSize(ViewSize viewSize) {
        adapter.setViewSize(viewSize);
        updateView();
    }

    /**
     * Updates the view
     */
    private void updateView(){
        // Device-provided lists may be null; in that case neither the bars nor the title change.
        if (measurementDataList != null && bandViewModeList != null) {

            // All three adapter inputs are set before notifyDataSetChanged so the rebind sees them
            // together.
            adapter.setBandViewModeList(bandViewModeList);
            adapter.setListItems(measurementDataList);
            adapter.setSupportsBandNames(supportsBandNames);
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    /**
     * Updates the Title/ActionBar Item
     */
    private void updateTitle() {
        // "-" is shown when there are no bands; otherwise the first band's sensitivity is used, so
        // a value of 5 gives the mode name, a line break, then "Range: 5 V/m".
        String value = "-";
        if(!measurementDataList.isEmpty())
            value = measurementDataList.get(0).getBandMeasurementSetting().getSensitivity().value + "";
        actionBarTitle.setText(adapter.getViewMode().name + "\nRange: " + value + " V/m");
    }



    /**
     * Checks if the current device is a tablet
     *
     * @return true, if the device is a tablet, false otherwise
     */
    private boolean isTablet() {

        // Physical size is pixels divided by dots per inch per axis. For 1200 x 1920 at 240 dpi
        // this gives 5 x 8 inches and a 9.43 inch diagonal, a tablet; 1080 x 1920 at 440 dpi gives
        // about 2.45 x 4.36 inches and a 5.0 inch diagonal, not a tablet.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)
                + Math.pow(heightInches, 2));

        return diagonalInches >= 7.0;

    }

}
