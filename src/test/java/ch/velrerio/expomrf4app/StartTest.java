/*
 * Drives the app's start-up flow and main screen under Robolectric. Each test launches an activity
 * through a shared Host, advances it with run or runUntil, and then checks which activity or
 * fragment is current. The tests cover the splash choosing between the setup guide and the main
 * screen from a preference, walking the guide's six slides, skipping a guide opened from the main
 * screen, menu navigation to app settings and back, and the legal dialog handing its link to a
 * chooser intent.
 */
package ch.velrerio.expomrf4app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomrf4app.view.activities.HotspotSetupGuideActivity;
import ch.velrerio.expomrf4app.view.activities.IntroActivity;
import ch.velrerio.expomrf4app.view.activities.MainActivity;
import ch.velrerio.expomrf4app.view.fragments.AppPreferenceFragment;
import ch.velrerio.expomrf4app.view.fragments.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, the setup guide and the main screen, through the app as it joins itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application; string resources and default shared preferences are both read
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    /**
     * JUnit runs this after every test, failed ones included, so the host is always closed.
     */
    @After
    public void tearDown() {
        host.close();
    }

    private String text(int id) {
        return context.getString(id);
    }

    /**
     * With untouched default preferences, the splash must end on the setup guide within the given
     * limit.
     */
    @Test
    public void splashOpensSetupGuideByDefault() {
        host.launch(IntroActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HotspotSetupGuideActivity, 5000));
    }

    @Test
    public void splashOpensMainScreenWhenGuideIsSwitchedOff() {
        // commit writes synchronously, so the switched-off flag is stored before IntroActivity is
        // launched and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(text(R.string.pref_setupguide_at_startup_key), false).commit();
        host.launch(IntroActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 5000));
    }

    @Test
    public void setupGuideWalksSixSlidesThenOpensMainScreen() {
        host.launch(HotspotSetupGuideActivity.class);
        host.run(100);
        int[] titles = {R.string.slide1_title, R.string.slide2_title, R.string.slide3_title,
                R.string.slide4_title, R.string.slide5_title, R.string.slide6_title};
        // Each slide must show its own title and the skip label. The button is "Next" while i < 5
        // and "Finish" on the sixth slide (i == 5), which should lead to MainActivity.
        for (int i = 0; i < titles.length; i++) {
            Activity guide = host.current();
            assertNotNull(Host.findText(guide.getWindow().getDecorView(), text(titles[i])));
            assertNotNull(Host.findText(guide.getWindow().getDecorView(), text(R.string.skip_setup_guide)));
            host.click(i < titles.length - 1 ? "Next" : "Finish");
        }
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 3000));
    }

    @Test
    public void skippingTheGuideOpenedFromMainOnlyClosesIt() {
        // The launched instance is kept so the end of the test can check that this same object is
        // current again.
        MainActivity main = host.launch(MainActivity.class);
        host.run(100);
        GridView tiles = main.findViewById(R.id.grid_view_image_text);
        // Clicks the fourth tile: view, position and id are all 3.
        tiles.performItemClick(tiles.getChildAt(3), 3, 3);
        assertTrue(host.runUntil(() -> host.current() instanceof HotspotSetupGuideActivity, 3000));
        host.click(text(R.string.skip_setup_guide));
        // Identity comparison: skipping must return to the existing main activity, not a newly
        // started one.
        assertTrue(host.runUntil(() -> host.current() == main, 3000));
    }

    @Test
    public void mainScreenShowsSpinnerTilesAndMenuAndReturnsFromAppSettings() {
        MainActivity activity = host.launch(MainActivity.class);
        host.run(100);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The spinner holds exactly one entry, and that entry's item is null.
        assertEquals(1, spinner.getCount());
        assertEquals(null, spinner.getItemAtPosition(0));
        GridView tiles = activity.findViewById(R.id.grid_view_image_text);
        assertEquals(5, tiles.getCount());
        MainFragment mainFragment = (MainFragment) host.shownFragment();
        // The fragment's apStateMenuItem field must be set once the screen is up.
        assertNotNull(mainFragment.apStateMenuItem);

        shadowOf(activity).clickMenuItem(R.id.main_app_settings);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof AppPreferenceFragment, 2000));
        // On the settings screen the action bar must have its DISPLAY_HOME_AS_UP bit set.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Both back and the home item must return to MainFragment; each path is checked from a
        // fresh entry into settings.
        activity.onBackPressed();
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 2000));

        shadowOf(activity).clickMenuItem(R.id.main_app_settings);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof AppPreferenceFragment, 2000));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof MainFragment, 2000));
    }

    @Test
    public void appSettingsLegalDialogOpensItsLinks() {
        MainActivity activity = host.launch(MainActivity.class);
        host.run(100);
        shadowOf(activity).clickMenuItem(R.id.main_app_settings);
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof AppPreferenceFragment, 2000));
        ((AppPreferenceFragment) host.shownFragment()).findPreference("pref_legal_key").performClick();
        host.run(100);
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.legal_dialog_preference_termsandservices_textview);
        link.performClick();
        host.run(20);
        // The first external intent must be a chooser whose wrapped intent carries the
        // terms-and-services website as its data.
        Intent chooser = host.getExternalIntents().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text(R.string.app_terms_and_services_website),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
