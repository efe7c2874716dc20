/*
 * Checks that CustomSpinnerAdapter wraps an ArrayAdapter of devices and puts one extra row in
 * front of them with a null item. It also checks that the wrapper follows later changes to the
 * wrapped list.
 */
package ch.velrerio.expomrf4app.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ArrayAdapter;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.view.DeviceSpinnerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerAdapterTest {

    @Test
    public void rowZeroMeansNoDeviceAndOtherRowsAreShiftedByOne() {
        Context context = RuntimeEnvironment.getApplication();
        List<DeviceSpinnerItem> devices = new ArrayList<>();
        ArrayAdapter<DeviceSpinnerItem> devicesAdapter = new ArrayAdapter<>(context, R.layout.device_spinner_row, devices);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(devicesAdapter, R.layout.device_spinner_row_nothing_selected, context);
        // With no devices the count is 1, the placeholder row alone, so even an empty list gives
        // one row.
        assertEquals(1, adapter.getCount());
        assertNull(adapter.getItem(0));

        devices.add(new DeviceSpinnerItem(21L, "ID 21"));
        devices.add(new DeviceSpinnerItem(35L, "ID 35"));
        // The devices are added to the list behind devicesAdapter, and the count of 3 that follows
        // shows the wrapper reads the wrapped adapter's current size.
        devicesAdapter.notifyDataSetChanged();
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        // Wrapper position 1 gives device index 0 and position 2 gives index 1, which is the
        // position minus one.
        assertEquals(21L, ((DeviceSpinnerItem) adapter.getItem(1)).getId());
        assertEquals(35L, ((DeviceSpinnerItem) adapter.getItem(2)).getId());
        // toString gives the label passed to DeviceSpinnerItem, which is the text an ArrayAdapter
        // row shows.
        assertEquals("ID 35", adapter.getItem(2).toString());
    }
}
