/*
 * Gathers the string constants used as fragment tags in one place, so code that adds a fragment
 * and code that later finds it by tag share one value instead of repeating string literals.
 */
package ch.velrerio.expomrf4app.view.fragments;

public class FragmentTags {
    public static final String TAG_MAIN_FRAGMENT = "MainFragment";
    public static final String TAG_APP_PREFERENCE_FRAGMENT = "AppPreferenceFragment";
    public static final String TAG_EXPOM_PREFERENCE_FRAGMENT = "ExpoMPreferenceFragment";
    public static final String TAG_LIVEVIEW_FRAGMENT = "LiveViewFragment";
    public static final String TAG_SPECTRUM_SCAN_FRAGMENT = "SpectrumScanFragment";
    public static final String TAG_LIVE_VIEW_SETTINGS_FRAGMENT = "LiveViewSettingsFragment";
    public static final String TAG_TROUBLE_SHOOT_DIALOG_FRAGMENT = "TroubleShootDialogFragment";
    public static final String TAG_PROGRESS_DIALOG_FRAGMENT = "ProgressDialogFragment";


}
