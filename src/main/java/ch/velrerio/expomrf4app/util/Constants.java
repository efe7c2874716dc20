/*
 * Shared numeric limits: the action-bar title text size and the allowed minimum and maximum ExpoM
 * sample and refresh intervals.
 */
package ch.velrerio.expomrf4app.util;

public class Constants {
    // ActionBar settings
    public static final int ACTIONBAR_TITLE_TEXT_SIZE = 20;

    // ExpoM sample interval
    public static final int EXPOM_MIN_SAMPLE_INTERVAL = 1;
    public static final int EXPOM_MAX_SAMPLE_INTERVAL = 16560000;

    // ExpoM refresh interval
    public static final int EXPOM_MIN_REFRESH_INTERVAL = 5;
    public static final int EXPOM_MAX_REFRESH_INTERVAL = 60;
}
