/*
 * Checks which text LiveViewBarGraphAdapter puts into a row's frequency view for three bands. The
 * text depends on whether band names are supported, whether the tablet flag is set, the screen
 * orientation, and the view mode stored for each row. Rows are created and bound through a real
 * RecyclerView under Robolectric, and the label is read back from the holder. A separate test
 * checks that a click on a holder that has no adapter position leaves the stored row modes
 * unchanged.
 */
package ch.velrerio.expomrf4app.view.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveViewBarGraphAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Center frequencies are given in kHz and shown in MHz with one decimal, so 947,540 becomes
     * 947.5 MHz, 1,842,500 becomes 1842.5 MHz and 2,140,000 becomes 2140.0 MHz.
     */
    private static MeasurementData band(String name, long centerFrequencyKhz) {
        BandMeasurementSetting setting = new BandMeasurementSetting();
        setting.setCenterFrequency(centerFrequencyKhz);
        MeasurementData data = new MeasurementData();
        data.setBandMeasurementSetting(setting);
        data.setBandName(name);
        return data;
    }

    private final List<MeasurementData> rows = Arrays.asList(
            band("GSM 900", 947_540), band("DCS", 1_842_500), band("UMTS", 2_140_000));
    /**
     * One mode for each row, in order: row 0 shows the name, row 1 the frequency and row 2 both.
     * The click test reads this list back to see whether a tap changed a mode.
     */
    private final List<BandViewMode> modes = new ArrayList<>(Arrays.asList(
            BandViewMode.BAND_VIEW_MODE_NAME,
            BandViewMode.BAND_VIEW_MODE_FREQUENCY,
            BandViewMode.BAND_VIEW_MODE_NAME_AND_FREQUENCY));

    /**
     * RMS display and medium size stay fixed, so only the tablet flag and band-name support vary.
     * Band-name support is set after construction because the constructor does not take it.
     */
    private LiveViewBarGraphAdapter adapter(boolean isTablet, boolean supportsBandNames) {
        LiveViewBarGraphAdapter adapter = new LiveViewBarGraphAdapter(rows, context,
                ViewMode.DISPLAY_TYPE_RMS, ViewSize.VIEWSIZE_MEDIUM, modes, isTablet);
        adapter.setSupportsBandNames(supportsBandNames);
        return adapter;
    }

    private String label(LiveViewBarGraphAdapter adapter, int position) {
        // The parent RecyclerView with a layout manager lets the row be inflated. createViewHolder
        // and bindViewHolder are the public RecyclerView.Adapter calls that run the adapter's
        // onCreateViewHolder and onBindViewHolder.
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((LiveViewBarGraphAdapter.LiveViewHolder) holder).frequency.getText().toString();
    }

    @Test
    public void portraitShowsFrequencyOnlyWithoutBandNamesElseWhatTheRowModeAsksUnlessTablet() {
        LiveViewBarGraphAdapter noNames = adapter(false, false);
        // Without band names every row shows only its frequency, whatever its mode.
        assertEquals("947.5 MHz", label(noNames, 0));
        assertEquals("1842.5 MHz", label(noNames, 1));
        assertEquals("2140.0 MHz", label(noNames, 2));

        LiveViewBarGraphAdapter names = adapter(false, true);
        // With band names on a phone in portrait, each row's mode decides the text: name only,
        // frequency only, or the name followed by the frequency in parentheses.
        assertEquals("GSM 900", label(names, 0));
        assertEquals("1842.5 MHz", label(names, 1));
        assertEquals("UMTS (2140.0 MHz)", label(names, 2));

        LiveViewBarGraphAdapter tablet = adapter(true, true);
        // On a tablet the row mode is ignored, and even row 1, whose mode is frequency only, shows
        // both name and frequency.
        assertEquals("GSM 900 (947.5 MHz)", label(tablet, 0));
        assertEquals("DCS (1842.5 MHz)", label(tablet, 1));
    }

    @Test
    public void aTapOnARowWithoutAdapterPositionChangesNothing() {
        LiveViewBarGraphAdapter adapter = adapter(false, true);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        // The holder is created but never bound or attached, so it has no adapter position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));

        holder.itemView.performClick();

        // Row 0 is still name-only, so the click changed no mode.
        assertEquals(BandViewMode.BAND_VIEW_MODE_NAME, modes.get(0));
    }

    /**
     * The land qualifier makes Robolectric run this test with landscape resources. There a phone
     * shows name and frequency when band names are supported, and still the frequency alone when
     * they are not.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsNameAndFrequencyWhenBandNamesAreSupported() {
        LiveViewBarGraphAdapter names = adapter(false, true);
        assertEquals("GSM 900 (947.5 MHz)", label(names, 0));
        assertEquals("DCS (1842.5 MHz)", label(names, 1));

        assertEquals("947.5 MHz", label(adapter(false, false), 0));
    }
}
