/*
 * Single host activity that swaps five fragments in one container, driven by tags emitted from
 * MainViewModel. It also turns the view model's toast and progress-dialog queues into UI. A system
 * broadcast about hotspot state is fed back into the view model through setAccessPointState.
 * Fragments are looked up by tag after recreation, or created fresh, and kept in fields for
 * exchangeFragment to reuse. Back presses from the hardware key and from the action bar arrow both
 * go to the view model. The receiver lives from onCreate to onDestroy.
 */
package ch.velrerio.expomrf4app.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.util.ToastResource;
import ch.velrerio.expomrf4app.view.fragments.AppPreferenceFragment;
import ch.velrerio.expomrf4app.view.fragments.ExpoMPreferenceFragment;
import ch.velrerio.expomrf4app.view.fragments.LiveViewFragment;
import ch.velrerio.expomrf4app.view.fragments.MainFragment;
import ch.velrerio.expomrf4app.view.fragments.ProgressDialogFragment;
import ch.velrerio.expomrf4app.view.fragments.SpectrumScanFragment;
import ch.velrerio.expomrf4app.view.fragments.TroubleshootDialogFragment;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(AppCompatActivity.class)
public class MainActivity extends Hilt_MainActivity implements MainFragment.OnFragmentInteractionListener {

    /**
     * Raw action string of the hotspot state broadcast. It is used both for the IntentFilter and
     * for the check inside onReceive.
     */
    public static final String ANDROID_NET_WIFI_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";


    private MainFragment mainFragment;
    private SpectrumScanFragment spectrumScanFragment;
    private LiveViewFragment liveViewFragment;
    private ExpoMPreferenceFragment expoMPreferenceFragment;
    private AppPreferenceFragment appPreferenceFragment;
    private ProgressDialogFragment progressDialogFragment;
    private TroubleshootDialogFragment troubleshootDialogFragment;
    private MainViewModel mainViewModel;

    final BroadcastReceiver wifiAPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ANDROID_NET_WIFI_WIFI_AP_STATE_CHANGED)) {
                // A missing extra gives 0, which the test below turns into false.
                int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Only the last decimal digit is tested: a state of 3 or 13 gives true, while 0 or
                // 11 gives false.
                boolean isWifiApEnabled = (wifiApState % 10 == 3);
                mainViewModel.setAccessPointState(isWifiApEnabled);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ViewModel is scoped to this activity and survives configuration changes. It must be
        // assigned before the receiver is registered, because onReceive calls into it.
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // Registration is paired with unregisterReceiver in onDestroy, matching the activity's
        // whole lifetime.
        registerReceiver(wifiAPReceiver, new IntentFilter(ANDROID_NET_WIFI_WIFI_AP_STATE_CHANGED));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_faw_icon);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        // After recreation, the FragmentManager restores attached fragments under their tags.
        // Reusing them keeps each field pointing at the live instance instead of a detached
        // duplicate. These tags must match the ones exchangeFragment writes.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }

        expoMPreferenceFragment = (ExpoMPreferenceFragment) getSupportFragmentManager().findFragmentByTag("ExpoMPreferenceFragment");
        if (expoMPreferenceFragment == null) {
            expoMPreferenceFragment = new ExpoMPreferenceFragment();
        }

        appPreferenceFragment = (AppPreferenceFragment) getSupportFragmentManager().findFragmentByTag("AppPreferenceFragment");
        if (appPreferenceFragment == null) {
            appPreferenceFragment = new AppPreferenceFragment();
        }

        liveViewFragment = (LiveViewFragment) getSupportFragmentManager().findFragmentByTag("LiveViewFragment");
        if (liveViewFragment == null) {
            liveViewFragment = new LiveViewFragment();
        }

        spectrumScanFragment = (SpectrumScanFragment) getSupportFragmentManager().findFragmentByTag("SpectrumScanFragment");
        if (spectrumScanFragment == null) {
            spectrumScanFragment = new SpectrumScanFragment();
        }

        // Observers are bound to this activity's lifecycle. Each new tag replaces the visible
        // fragment, each int drives the progress dialog, and each ToastResource becomes a toast.
        mainViewModel.getCurrentFragment().observe(MainActivity.this, this::exchangeFragment);
        mainViewModel.getProgressDialogQueue().observe(MainActivity.this, this::showProgressDialog);
        mainViewModel.getToastQueue().observe(MainActivity.this, this::showToast);
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy, mirroring the registration in onCreate.
        unregisterReceiver(wifiAPReceiver);
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
        // The field is only set once showTroubleshootDialog has run. On pause, the troubleshooting
        // is stopped, and the dialog is dismissed only while it is actually showing.
        if (troubleshootDialogFragment != null) {
            troubleshootDialogFragment.stopTroubleshoot();
            if (troubleshootDialogFragment.getDialog() != null && troubleshootDialogFragment.getDialog().isShowing()) {
                troubleshootDialogFragment.dismiss();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the system neither pops the fragment back stack
        // nor finishes the activity here. What back does is left entirely to MainViewModel.
        mainViewModel.backButtonPressed();
    }

    @Override
    public void showTroubleShootDialog() { // called by MainFragment
        showTroubleshootDialog();
    }

    /**
     * Replaces the container's content with the fragment matching the tag. For example,
     * "LiveViewFragment" installs liveViewFragment under that same tag, so the lookup in onCreate
     * finds it after recreation.
     */
    public void exchangeFragment(String fragmentTag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Back stack entry is requested before the tag is checked. An unknown tag returns from the
        // default branch without commit, so the begun transaction is simply dropped.
        fragmentTransaction.addToBackStack(null);

        switch (fragmentTag) {
            case ("MainFragment"): {
                fragmentTransaction.replace(R.id.main_activity_fragment_container, mainFragment, "MainFragment");
                break;
            }
            case ("ExpoMPreferenceFragment"): {
                fragmentTransaction.replace(R.id.main_activity_fragment_container, expoMPreferenceFragment, "ExpoMPreferenceFragment");
                break;
            }
            case ("LiveViewFragment"): {
                fragmentTransaction.replace(R.id.main_activity_fragment_container, liveViewFragment, "LiveViewFragment");
                break;
            }
            case ("AppPreferenceFragment"): {
                fragmentTransaction.replace(R.id.main_activity_fragment_container, appPreferenceFragment, "AppPreferenceFragment");
                break;
            }
            case ("SpectrumScanFragment"): {
                fragmentTransaction.replace(R.id.main_activity_fragment_container, spectrumScanFragment, "SpectrumScanFragment");
                break;
            }
            default:
                return;
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar home arrow takes the same route as the hardware back key, through the
            // view model. The super result is still returned for every item.
            case (android.R.id.home): // Press on ActionBar back arrow
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the string resource and formats it only when arguments are non-null. For example, a
     * template with one %s and a one-element array gets that element substituted. The application
     * context is used for the toast.
     */
    private void showToast(ToastResource toastResource) {

        int duration = toastResource.getDuration();
        String[] arguments = toastResource.getArguments();
        String message = getString(toastResource.getStringResourceId());

        if (arguments != null) {
            message = String.format(message, (Object[]) arguments);
        }
        Toast.makeText(getApplicationContext(), message, duration).show();

    }

    private void showTroubleshootDialog() {

        FragmentManager fm = getSupportFragmentManager();
        // A new dialog is created on every call and overwrites the field, so onPause only reaches
        // the most recent one.
        troubleshootDialogFragment = TroubleshootDialogFragment.newInstance();
        troubleshootDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        troubleshootDialogFragment.show(fm, "TroubleShootDialogFragment");

    }

    /**
     * A stringId of 0 means dismiss; any other id shows the dialog or updates its text. For
     * example, ids A, B, 0 create the dialog with A's text, change it to B's text, then dismiss
     * it.
     */
    private void showProgressDialog(int stringId) {

        FragmentManager fm = getSupportFragmentManager();

        if (stringId != 0) {

            String infoText = getString(stringId);
            if (progressDialogFragment == null) {

                progressDialogFragment = ProgressDialogFragment.newInstance(infoText);
                progressDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                progressDialogFragment.show(fm, "ProgressDialogFragment");
                // Not cancelable, so back and outside taps cannot close it. Only a 0 from the
                // queue removes it.
                progressDialogFragment.setCancelable(false);

            } else {
                progressDialogFragment.updateDialogText(infoText);
            }

        } else {

            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
                // Clearing the field lets the next non-zero id create a fresh dialog instead of
                // updating one that was dismissed.
                progressDialogFragment = null;
            }

        }

    }
}
