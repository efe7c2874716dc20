/*
 * Builds the home screen: a spinner of connected measuring devices, a grid of feature tiles, and
 * action bar items for hotspot, battery and app settings. onCreateView wires the spinner and grid.
 * onViewCreated fetches the activity-scoped MainViewModel and keeps the spinner's device list and
 * selection in step with it. onCreateOptionsMenu inflates the menu and observes hotspot state and
 * the selected device to update the action bar icons, reading the mainViewModel that onViewCreated
 * set. Tile clicks map a tag string to a view-model call, an activity launch, or a callback on the
 * host activity, which onAttach requires to implement OnFragmentInteractionListener.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.view.DeviceSpinnerItem;
import ch.velrerio.expomrf4app.view.activities.HotspotSetupGuideActivity;
import ch.velrerio.expomrf4app.view.adapter.CustomGridViewAdapter;
import ch.velrerio.expomrf4app.view.adapter.CustomSpinnerAdapter;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import java.util.ArrayList;

/**
 * A custom views class with the supported devices spinner and the gridLayout for the main view
 * {@link Fragment}.
 */
public class MainFragment extends Fragment {

    // UI
    public static final int gridViewImageId[] = {
            R.drawable.tile_live_view,
            R.drawable.tile_spectrum_scan,
            R.drawable.tile_expom_settings,
            R.drawable.tile_setup_guide,
            R.drawable.tile_troubleshoot};
    /**
     * Parallel to gridViewImageId and to the title array in onCreateView: a clicked grid position
     * indexes this array, so all three must keep the same order and length, and each tag must
     * match a case in onTileClicked.
     */
    public static final String gridViewFragmentTag[] = {
            "LiveViewFragment",
            "SpectrumScanFragment",
            "ExpoMPreferenceFragment",
            "hotspot_setup_guide_activity",
            "troubleshoot_dialog"};
    /**
     * Backs mySpinnerAdapter and is changed in place with clear and add, so the adapter sees new
     * devices after notifyDataSetChanged; final keeps that shared reference fixed.
     */
    private final ArrayList<DeviceSpinnerItem> availableDevicesArray = new ArrayList<>();
    private Spinner spinner;
    // Tags
    public static final String APP_START_HOTSPOTGUIDE_FROM_MAIN_TAG = "APP_START_HOTSPOTGUIDE_FROM_MAIN";
    /**
     * These two constants equal the last two entries of gridViewFragmentTag so onTileClicked can
     * use them as case labels.
     */
    public static final String TAG_HOTSPOT_SETUP_GUIDE_ACTIVITY = "hotspot_setup_guide_activity";
    public static final String TAG_TROUBLESHOOT_DIALOG = "troubleshoot_dialog";
    private MainViewModel mainViewModel;
    /**
     * The host activity, set in onAttach and cleared in onDetach; only the troubleshoot tile uses
     * it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Both menu items are null until onCreateOptionsMenu has run.
     */
    public MenuItem apStateMenuItem;
    public MenuItem batteryStateMenuItem;
    /**
     * Wrapped by the CustomSpinnerAdapter that is actually set on the spinner.
     */
    private ArrayAdapter<DeviceSpinnerItem> mySpinnerAdapter;

    /**
     * Constructor
     */
    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the ActionBarMenu
     *
     * @param menu the ActionBar Menu
     * @param inflater the menu Inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_fragment_menu, menu);
        // The battery icon stays hidden until updateBatteryStateView finds a state of zero or
        // more.
        batteryStateMenuItem = menu.findItem(R.id.main_battery);
        batteryStateMenuItem.setVisible(false);
        apStateMenuItem = menu.findItem(R.id.main_hotspot);

        //custom action bar design
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // No up arrow here; the logo is shown next to the custom title view, filled with the app
        // name after two spaces.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title_layout);
        TextView actionBarTextView = requireActivity().findViewById(R.id.action_bar_title);
        actionBarTextView.setText("  " + getString(R.string.app_name));
        actionBarTextView.setTextSize(20);

        // The hotspot icon follows the view model's access point state; the Boolean is unboxed, so
        // a null value is not handled.
        mainViewModel.getAccessPointState().observe(getViewLifecycleOwner(), apEnabled -> {
            if (apEnabled) {
                apStateMenuItem.setIcon(R.drawable.ic_action_hotspot_on);
            } else {
                apStateMenuItem.setIcon(R.drawable.ic_action_hotspot_off);
            }
        });

        // Bound to the view lifecycle, so it goes with the view. The emitted value is ignored and
        // the current value is read instead.
        mainViewModel.getSelectedExpoMRf4().observe(getViewLifecycleOwner(), expoMRf4 -> {
            updateBatteryStateView(true);
        });
    }

    /**
     * Hides the battery icon unless UiOrigin is true, a device is selected, and its state of
     * charge is zero or more. The charge picks the icon by range: 0 to 15 gives bat_0, 16 to 30
     * bat_20, 31 to 60 bat_50, 61 to 90 bat_80, above 90 bat_100. For example, 45 shows bat_50 and
     * 16 shows bat_20.
     */
    public void updateBatteryStateView(boolean UiOrigin) {
        if (UiOrigin && mainViewModel.getSelectedExpoMRf4().getValue() != null) {

            int batteryState = mainViewModel.getSelectedExpoMRf4().getValue().getSystemStatusPacket().getBattery().getSoc();
            if (batteryState >= 0) {
                batteryStateMenuItem.setVisible(true);
                if (batteryState >= 0 && batteryState <= 15) {
                    batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_0);
                } else if (batteryState > 15 && batteryState <= 30) {
                    batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_20);
                } else if (batteryState > 30 && batteryState <= 60) {
                    batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_50);
                } else if (batteryState > 60 && batteryState <= 90) {
                    batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_80);
                } else if (batteryState > 90) {
                    batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_100);
                } else {
                    batteryStateMenuItem.setVisible(false);
                }
            } else {
                batteryStateMenuItem.setVisible(false);
            }
        } else {
            batteryStateMenuItem.setVisible(false);
        }
    }

    /**
     * Triggers if a item in the ActionBar is selected
     *
     * @param item the selected item
     * @return true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The hotspot item is handled here, and the settings and battery items are forwarded to
        // the view model. The superclass result is returned even for handled items.
        int itemId = item.getItemId();
        if (itemId == R.id.main_hotspot) {
            switchToHotspotSettings();
        } else if (itemId == R.id.main_app_settings) {
            mainViewModel.appSettingsIconPressed();
        } else if (itemId == R.id.main_battery) {
            mainViewModel.batteryIconPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches to the Android Hotspot Settings
     */
    private void switchToHotspotSettings() {
        // Targets the system Settings tethering screen by explicit component name and starts it in
        // a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);  // launch settings
    }

    /**
     * Switches to the Android Hotspot Setup Guide
     */
    private void switchToSetupGuide() {
        // The extra tells HotspotSetupGuideActivity it was opened from the main screen.
        Bundle bundle = new Bundle();
        bundle.putBoolean(APP_START_HOTSPOTGUIDE_FROM_MAIN_TAG, true);

        Intent intentSpectrum = new Intent(getActivity(), HotspotSetupGuideActivity.class);
        intentSpectrum.putExtras(bundle);
        startActivity(intentSpectrum);
    }

    /**
     * Method to create the Fragment
     *
     * @param savedInstanceState the saved instance state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Method to create the View
     *
     * @param inflater           the inflater
     * @param container          the View Group that contains this view
     * @param savedInstanceState the saved instance state of this Fragment
     * @return the resulting view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        spinner = view.findViewById(R.id.spinner);

        // The plain ArrayAdapter over availableDevicesArray is wrapped with a separate layout for
        // the nothing-selected state.
        mySpinnerAdapter = new ArrayAdapter<DeviceSpinnerItem>(getContext(), R.layout.device_spinner_row, availableDevicesArray);
        mySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        CustomSpinnerAdapter customSpinnerAdapter =
                new CustomSpinnerAdapter(mySpinnerAdapter, R.layout.device_spinner_row_nothing_selected, getContext());
        spinner.setAdapter(customSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Positions whose item is null are skipped; otherwise the device ID is selected
                // and the position stored so the view model can restore it through
                // getSelectedDeviceSpinnerPosition.
                if (parentView.getItemAtPosition(position) != null) {
                    mainViewModel.selectDevice(((DeviceSpinnerItem) parentView.getItemAtPosition(position)).getId());
                    mainViewModel.setDevicePosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing
            }
        });

        // Here we stablish the content of the main grid View
        final String gridViewString[] = {
                getContext().getString(R.string.tile_title_live_view),
                getContext().getString(R.string.tile_title_spectru_scan),
                getContext().getString(R.string.tile_title_expom_settings),
                getContext().getString(R.string.tile_title_setup_guide),
                getContext().getString(R.string.tile_title_troubleshoot)};
        // Titles and images are paired by index in the same order as gridViewFragmentTag.
        CustomGridViewAdapter adapterViewAndroid = new CustomGridViewAdapter(getContext(), gridViewString, gridViewImageId);
        GridView androidGridView = view.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(adapterViewAndroid);
        // The clicked position is turned into its tag, which onTileClicked dispatches on.
        androidGridView.setOnItemClickListener((parent, clickedView, position, id) -> onTileClicked(gridViewFragmentTag[position]));


        // Resize grid view in the landscape mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            androidGridView.setNumColumns(4);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            androidGridView.setNumColumns(2);
        }

        return view;
    }

    /**
     * Overrides the onViewCreateed method to include the ViewModel
     * @param view               The UI view
     * @param savedInstanceState the saved Instance State
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity-scoped, so it is the same instance the other fragments of this activity get;
        // the menu code reads this field later.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // When the new list is shorter, the selection is reset to position 0 on the spinner and in
        // the view model before rebuilding, so a position past the new end is not kept; going from
        // 3 devices to 2 resets to 0, while a list of equal or greater length keeps the current
        // selection. The array is then rebuilt with one labelled item per ID.
        mainViewModel.getAvailableDevicesIdList().observe(getViewLifecycleOwner(), devices -> {
            if(devices.size() < availableDevicesArray.size()){
                spinner.setSelection(0);
                mainViewModel.setDevicePosition(0);
            }
            availableDevicesArray.clear();
            for (long deviceId : devices) {
                availableDevicesArray.add(new DeviceSpinnerItem(deviceId, "ExpoM-RF4: ID " + deviceId));
            }
            mySpinnerAdapter.notifyDataSetChanged();
        });

        // Restores the spinner to the position the view model holds, for example after the view is
        // recreated.
        mainViewModel.getSelectedDeviceSpinnerPosition().observe(getViewLifecycleOwner(), position -> {
            spinner.setSelection(position);
        });
    }




    /**
     * Attaches the Fragment to the Activity
     *
     * @param context the activities Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * detaches the Fragment to the Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }

    /**
     * Triggered if a GridTile is pressed
     *
     * @param clickedTileTag the cliked tile tag
     */
    public void onTileClicked(String clickedTileTag) {
        // The first three tags go to the view model, the guide is started directly, and
        // troubleshooting is delegated to the host; an unknown tag does nothing.
        switch (clickedTileTag) {
            case "LiveViewFragment":
                mainViewModel.liveViewTilePressed();
                break;
            case "SpectrumScanFragment":
                mainViewModel.spectrumScanTilePressed();
                break;
            case "ExpoMPreferenceFragment":
                mainViewModel.expomSettingsTilePressed();
                break;
            case TAG_HOTSPOT_SETUP_GUIDE_ACTIVITY:
                switchToSetupGuide();
                break;
            case TAG_TROUBLESHOOT_DIALOG:
                mListener.showTroubleShootDialog();
                break;
        }
    }

    /**
     * Fragment interaction interface
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity to show the troubleshooting dialog for the troubleshoot
         * tile.
         */
        void showTroubleShootDialog();
    }
}
