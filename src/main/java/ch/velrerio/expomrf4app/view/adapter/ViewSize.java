/*
 * Bar row height in dp; text is id/2 sp single, id/3 sp stacked.
 */
package ch.velrerio.expomrf4app.view.adapter;

public enum ViewSize {

    VIEWSIZE_SMALL(25),
    VIEWSIZE_MEDIUM(32),
    VIEWSIZE_BIG(40);

    public final int id;

    ViewSize(int id) {
        this.id = id;
    }
}
