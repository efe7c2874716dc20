/*
 * Picks the bar layout; the id doubles as the RecyclerView view type, so ids must stay distinct.
 */
package ch.velrerio.expomrf4app.view.adapter;

public enum ViewMode {

    DISPLAY_TYPE_RMS(0, "RMS"),
    DISPLAY_TYPE_PEAK(1, "PEAK"),
    DISPLAY_TYPE_STACKED(2, "STACKED");

    public final int id;
    public final String name;

    ViewMode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
