package ch.velrerio.expomrf4app.view.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.view.preferences.LegalDialogPreference;

/**
 * Settings screen for the app itself. The values are kept in the default SharedPreferences and
 * read where they are used.
 */
public class AppPreferenceFragment extends PreferenceFragmentCompat {

    public AppPreferenceFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_app, rootKey);
    }

    /**
     * Designs the ActionBar. There are no menu items, only the up arrow and the title.
     *
     * @param menu     the Menu
     * @param inflater the inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title_layout);

        TextView actionBarTitle = requireActivity().findViewById(R.id.action_bar_title);
        actionBarTitle.setTextSize(20);
        actionBarTitle.setText(getString(R.string.app_name));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The legal notes use their own dialog. Any other preference falls back to the default
        // dialog handling.
        if (preference instanceof LegalDialogPreference) {
            DialogFragment dialogFragment = LegalDialogFragment.newInstance(preference.getKey());
            // The dialog finds its preference through the target fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(requireFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
