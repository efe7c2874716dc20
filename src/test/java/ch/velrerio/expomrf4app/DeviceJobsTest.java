/*
 * Drives MainActivity under Robolectric through Host while MeterStandIn instances play meters on
 * local addresses, and checks what the spinner, menu icons, toasts, dialogs and MainViewModel
 * show. Each test starts its meters and opens the main screen in the order it needs. It then polls
 * with runUntil and a timeout, so the app's sockets and threads can act between checks. The
 * spinner counts one row more than there are devices, and position 0 means none selected. With two
 * devices their row order is not fixed, so tests look up rows by label. tearDown stops every meter
 * made through meter() and then closes the host.
 */
package ch.velrerio.expomrf4app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomrf4app.devicestub.MeterConfig;
import ch.velrerio.expomrf4app.devicestub.MeterStandIn;
import ch.velrerio.expomrf4app.view.activities.MainActivity;
import ch.velrerio.expomrf4app.view.fragments.MainFragment;
import ch.velrerio.expomrf4app.view.fragments.ProgressDialogFragment;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Hotspot state, discovery, connecting and troubleshooting, with the meter's stand-in on a socket
 * of this machine and the app as it joins itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    /**
     * Every meter built by meter() lands here, so tearDown stops it even when a test fails before
     * stopping it itself.
     */
    private final List<MeterStandIn> meters = new ArrayList<>();
    /**
     * Set by openMainScreen and null until then, so tests call that before touching the screen or
     * the view model.
     */
    private MainActivity activity;
    private MainViewModel viewModel;

    @After
    public void tearDown() {
        for (MeterStandIn meter : meters) {
            meter.stop();
        }
        // Closing the host destroys the activities, which per Host lets the view model stop the
        // app's server before the next test.
        host.close();
    }

    private MeterStandIn meter(long id, String bindAddress, Consumer<MeterConfig> settings) {
        MeterConfig config = new MeterConfig();
        config.deviceId = id;
        config.bindAddress = bindAddress;
        settings.accept(config);
        MeterStandIn meter = new MeterStandIn(config);
        meters.add(meter);
        return meter;
    }

    /**
     * The hotspot broadcast is sticky and sent before launch, so the activity receives the state
     * as soon as it registers. The view model comes from the activity's own provider, so it is the
     * same instance the screen uses.
     */
    private void openMainScreen(boolean hotspot) {
        host.hotspot(hotspot);
        activity = host.launch(MainActivity.class);
        viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        host.run(100);
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.spinner);
    }

    /**
     * Keeps the text from "ID " on, whatever precedes it: a row ending in "ID 21000042" gives "ID
     * 21000042". A row without "ID " makes indexOf return -1, and substring then throws.
     */
    private String label(int position) {
        String label = String.valueOf(spinner().getItemAtPosition(position));
        return label.substring(label.indexOf("ID "));
    }

    private MainFragment mainFragment() {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    /**
     * Clicks the tile's child view, passing the position as the id too. This needs the grid laid
     * out, so that child position exists.
     */
    private void tapTile(int position) {
        GridView tiles = activity.findViewById(R.id.grid_view_image_text);
        tiles.performItemClick(tiles.getChildAt(position), position, position);
        host.run(100);
    }

    /**
     * Formats the resource with the arguments, so the text must match the app's toast exactly.
     * showedToast looks at every toast shown so far, not only the latest.
     */
    private boolean toastShown(int stringId, Object... arguments) {
        return ShadowToast.showedToast(String.format(context.getString(stringId), arguments));
    }

    private boolean progressDialogShows(int stringId) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        return dialog instanceof ProgressDialogFragment && dialog.getView() != null
                && Host.findText(dialog.getView(), context.getString(stringId)) != null;
    }

    /**
     * Counts as connected only once both a selected device object and the matching id are set and
     * no progress dialog fragment is left.
     */
    private boolean connected(long id) {
        return viewModel.getSelectedExpoMRf4().getValue() != null
                && viewModel.getSelectedDeviceId().getValue() == id
                && activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null;
    }

    /**
     * The meter is started before the screen opens, with the hotspot reported off, so the first
     * three tiles are tapped while it is off.
     */
    @Test
    public void hotspotBroadcastSetsIconAndTilesRefuseWhileOff() {
        meter(21000042L, null, config -> { }).start();
        openMainScreen(false);
        assertTrue(host.runUntil(() -> spinner().getCount() == 2, 5000));
        spinner().setSelection(1);
        assertTrue(host.runUntil(() -> connected(21000042L), 10000));
        assertEquals(R.drawable.ic_action_hotspot_off,
                shadowOf(mainFragment().apStateMenuItem.getIcon()).getCreatedFromResId());

        tapTile(0);
        tapTile(1);
        tapTile(2);
        assertTrue(toastShown(R.string.message_hotspot_setup));
        assertTrue(mainFragment().isVisible());

        // The icon swaps without reopening the screen, so the app reacts to the broadcast while
        // running. The settings intent sits at index 0 because it is the first one leaving the
        // app.
        host.hotspot(true);
        assertEquals(R.drawable.ic_action_hotspot_on,
                shadowOf(mainFragment().apStateMenuItem.getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.main_hotspot);
        host.run(50);
        assertEquals("com.android.settings.TetherSettings",
                host.getExternalIntents().get(0).getComponent().getClassName());
    }

    /**
     * The screen opens first and the meters start one after the other, so each arrives as a
     * discovery. The second gets a longer timeout.
     */
    @Test
    public void discoveryListsAndRemovesDevices() throws Exception {
        openMainScreen(true);
        MeterStandIn first = meter(21000042L, "127.0.0.1", config -> { });
        MeterStandIn second = meter(22000077L, "127.0.0.2", config -> { });
        first.start();
        assertTrue(host.runUntil(() -> spinner().getCount() == 2, 5000));
        second.start();
        assertTrue(host.runUntil(() -> spinner().getCount() == 3, 10000));
        // MainFragment labels each device with its id.
        assertEquals(Set.of("ID 21000042", "ID 22000077"), Set.of(label(1), label(2)));
        assertTrue(toastShown(R.string.message_device_connected, "21000042"));
        assertTrue(toastShown(R.string.message_device_connected, "22000077"));

        // Selects whichever row holds 22000077, since the two rows may come in either order.
        spinner().setSelection(label(1).equals("ID 22000077") ? 1 : 2);
        assertTrue(host.runUntil(() -> connected(22000077L), 10000));
        second.stop();
        // Stopping the selected meter must remove its row, reset the spinner to position 0 and
        // clear the selection, with the id back to -1.
        assertTrue(host.runUntil(() -> spinner().getCount() == 2, 15000));
        assertTrue(toastShown(R.string.message_device_disconnected, "22000077"));
        assertEquals(0, spinner().getSelectedItemPosition());
        assertEquals(-1L, (long) viewModel.getSelectedDeviceId().getValue());
        assertNull(viewModel.getSelectedExpoMRf4().getValue());
    }

    @Test
    public void connectingWalksTheProgressDialogAndShowsTheBattery() {
        // A charge of 45 is expected to show the ic_action_bat_50 icon and the text "45" in the
        // battery toast.
        MeterStandIn meter = meter(21000042L, "127.0.0.1", config -> config.batteryStateOfCharge = 45);
        meter.start();
        meter(23000011L, "127.0.0.2", config -> config.firmwareMinor = 3).start();
        openMainScreen(true);
        assertTrue(host.runUntil(() -> spinner().getCount() == 3, 15000));
        int position = label(1).equals("ID 21000042") ? 1 : 2;

        // Positions 1 and 2 add up to 3, so 3 - position below picks the other row: position 1
        // gives 2, and position 2 gives 1.
        spinner().setSelection(position);
        assertTrue(host.runUntil(() -> connected(21000042L), 10000));
        assertTrue(viewModel.getSelectedExpoMRf4().getValue().isSupportingBandNames());
        assertEquals(MeterConfig.defaultBands().get(0).name,
                viewModel.getSelectedExpoMRf4().getValue().getBandNamesListPacket().getBandNamesList().get(0));

        assertTrue(mainFragment().batteryStateMenuItem.isVisible());
        assertEquals(R.drawable.ic_action_bat_50,
                shadowOf(mainFragment().batteryStateMenuItem.getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.main_battery);
        host.run(50);
        assertTrue(toastShown(R.string.message_battery_capacity, "45"));

        // Picking the other device disconnects the first; its firmware 3.3 has no band names.
        spinner().setSelection(3 - position);
        assertTrue(host.runUntil(() -> toastShown(R.string.warning_band_names_not_supported), 10000));
        assertTrue(host.runUntil(() -> connected(23000011L), 2000));
        // The first meter must see its session closed once the app switches to the other device.
        assertFalse(meter.isSessionOpen());
    }

    /**
     * A locked meter must be refused: a warning toast, the spinner back at 0 and the selected id
     * at -1.
     */
    @Test
    public void lockedDeviceIsRefused() {
        meter(21000042L, null, config -> config.locked = true).start();
        openMainScreen(true);
        assertTrue(host.runUntil(() -> spinner().getCount() == 2, 5000));
        spinner().setSelection(1);
        assertTrue(host.runUntil(() -> toastShown(R.string.warning_device_locked, "21000042"), 10000));
        assertTrue(host.runUntil(() -> spinner().getSelectedItemPosition() == 0, 2000));
        assertEquals(-1L, (long) viewModel.getSelectedDeviceId().getValue());
    }

    /**
     * The texts of the latest dialog's console in view order, leaving out hidden views and empty
     * texts.
     */
    private List<String> console() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View console = dialog.findViewById(R.id.fragment_troubleshoot_dialog_console_layout);
        return Host.visibleTexts(console);
    }

    @Test
    public void troubleshootRunsItsChecksInOrder() {
        meter(21000042L, null, config -> { }).start();
        openMainScreen(true);
        assertTrue(host.runUntil(() -> spinner().getCount() == 2, 5000));
        spinner().setSelection(1);
        assertTrue(host.runUntil(() -> connected(21000042L), 10000));

        tapTile(4);
        String done = "> " + context.getString(R.string.trooubleshoot_success);
        // Waits for the final success line, then checks the lines at indexes 0, 1, 3, 5 and 7. The
        // connected line is formatted with the count 1, and the selected line with the device id.
        // The lines between them are not checked.
        assertTrue(host.runUntil(() -> console().contains(done), 20000));
        List<String> lines = console();
        assertEquals("> " + context.getString(R.string.trooubleshoot_accesspoint_checking), lines.get(0));
        assertEquals("> " + context.getString(R.string.trooubleshoot_accesspoint_success), lines.get(1));
        assertEquals("> " + String.format(context.getString(R.string.trooubleshoot_connected_success), 1), lines.get(3));
        assertEquals("> " + String.format(context.getString(R.string.trooubleshoot_selected_success), 21000042L), lines.get(5));
        assertEquals("> " + context.getString(R.string.trooubleshoot_request_success), lines.get(7));
        TextView success = (TextView) Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), done);
        assertEquals(context.getColor(R.color.colorAccentGreen), success.getCurrentTextColor());

        // Without a hotspot the first check fails and ends the run; Cancel closes the dialog. The
        // easter-egg switch shows the GIF instead of the progress bar while it runs.
        ShadowDialog.getLatestDialog().dismiss();
        // commit writes the flag at once, so it is in place before the tile is tapped again.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_easter_egg), true).commit();
        host.hotspot(false);
        tapTile(4);
        ViewGroup main = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_troubleshoot_dialog_main_layout);
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof GifImageView);
        String fail = "> " + context.getString(R.string.trooubleshoot_accesspoint_fail);
        assertTrue(host.runUntil(() -> console().contains(fail), 5000));
        // The two-second wait before counting gives any later line time to appear, so a count of 2
        // shows nothing followed the failure line.
        host.run(2000);
        assertEquals(2, console().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(50);
        assertFalse(dialog.isShowing());
    }
}
