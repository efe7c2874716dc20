/*
 * Chooses each bar's band label text, one entry per bar position in the adapter's list.
 */
package ch.velrerio.expomrf4app.view.adapter;

public enum BandViewMode {

    BAND_VIEW_MODE_NAME(0, "NAME"),
    /**
     * Bar taps only swap the other two modes, never this one.
     */
    BAND_VIEW_MODE_NAME_AND_FREQUENCY(1, "NAME_AND_FREQUENCY"),
    BAND_VIEW_MODE_FREQUENCY(2, "FREQUENCY");

    public final int id;
    public final String name;

    BandViewMode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
