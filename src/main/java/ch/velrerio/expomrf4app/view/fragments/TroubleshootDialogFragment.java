package ch.velrerio.expomrf4app.view.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.viewmodel.MainViewModel;

import pl.droidsonroids.gif.GifImageView;

/**
 * Dialog that runs up to four connection checks one after another and prints each result as a line
 * in its console. A check runs only if every earlier one passed.
 */
public class TroubleshootDialogFragment extends DialogFragment {
    /**
     * The defaults mean no devices and no selection (-1). The second and third checks fail until
     * the observers below replace them.
     */
    private int numberOfConnectedDevices = 0;
    private long selectedDeviceId = -1L;

    /**
     * Pause before and after each check so every console line stays readable. A fully successful
     * run waits 7 × 800 ms plus 5000 ms, about 10.6 s.
     */
    private static final int SLEEP_MS = 800;

    private Context context;
    private LinearLayout consoleLinearLayout;
    private LinearLayout mainLinearLayout;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private ConnectionTroubleshootAsyncTask connectionTroubleshootAsyncTask;

    private MainViewModel mainViewModel;

    // New instance of this DialogFragment
    public static TroubleshootDialogFragment newInstance() {
        TroubleshootDialogFragment frag = new TroubleshootDialogFragment();
        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }


    // ----------------------
    // DialogFragment methods
    // ----------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_troubleshoot_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // AsyncTask executing the troubleshoot check
        connectionTroubleshootAsyncTask = new ConnectionTroubleshootAsyncTask();
        // onPreExecute runs right here on the main thread and uses context and mainLinearLayout.
        // DialogFragment calls onCreateDialog before the view is created, so both are already set.
        // The fields the observers fill are first read only after at least three SLEEP_MS pauses.
        connectionTroubleshootAsyncTask.execute();

        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Everytime the list of available devices change
        // the number of available devices are saved for later
        mainViewModel.getAvailableDevicesIdList().observe(getViewLifecycleOwner(), devices -> {
            numberOfConnectedDevices = devices.size();
        });

        // Everytime the selected device change
        // the selected device is saved for later
        mainViewModel.getSelectedDeviceId().observe(getViewLifecycleOwner(), selectedDevice -> {
            selectedDeviceId = selectedDevice;

        });
    }

    // Building the actual dialog
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Kept for the task and addToConsole, which build views and read resources and preferences
        // through it.
        context = getContext();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.liveview_settings_dialog_title)
                .setCancelable(false) // User can not cancel this dialog
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    // Stop the troubleshooting when cancelling
                    stopTroubleshoot();

                    // Close the dialog
                    dialog.dismiss();
                });
        // Creating the dialog
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflating the dialog view
        View view = inflater.inflate(R.layout.fragment_troubleshoot_dialog, null);

        // Getting the inner layouts, so we can add view dynamically
        consoleLinearLayout = view.findViewById(R.id.fragment_troubleshoot_dialog_console_layout);
        mainLinearLayout = view.findViewById(R.id.fragment_troubleshoot_dialog_main_layout);

        // Giving the actual view to the dialog
        dialogBuilder.setView(view);

        // Inflating and setting the custom dialog title view
        View dialogTitleView = inflater.inflate(R.layout.fragment_troubleshoot_dialog_title, null);
        dialogBuilder.setCustomTitle(dialogTitleView);

        // Creating the final dialog instance
        Dialog dialog = dialogBuilder.create();

        // We can't cancel this dialog, only the "cancel" button is enabled
        setCancelable(false);

        return dialog;
    }


    // -------------------------
    // TroubleshootDialogFragment methods
    // -------------------------
    // Add a new text line in the console layout
    public void addToConsole(String text, String style) {
        // Creating the new textview
        TextView textView = new TextView(context);
        // Every console line gets a "> " prefix.
        textView.setText("> " + text);

        // Customizing its style
        if(style.equals(context.getString(R.string.trooubleshoot_console_style_success)))
            textView.setTextColor(context.getResources().getColor(R.color.colorAccentGreen));
        else if(style.equals(context.getString(R.string.trooubleshoot_console_style_fail)))
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        consoleLinearLayout.addView(textView);
    }

    // Stop the troubleshooting by cancelling the running AsyncTask
    public void stopTroubleshoot() {
        // cancel(true) also interrupts the worker thread's sleep. onCancelled() then runs instead
        // of onPostExecute.
        connectionTroubleshootAsyncTask.cancel(true);
    }


    // ------------------------------------
    // Troubleshoot internet communications
    // ------------------------------------
    @SuppressLint("StaticFieldLeak")
    private class ConnectionTroubleshootAsyncTask extends AsyncTask<Void, String, String> {
        private boolean requestNotAnswered = false;

        // -------------------------
        // AsyncTask management
        // -------------------------
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Checking if we have the easter egg activated
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // This same preference is read again in onPostExecute and onCancelled to pick which
            // view to remove.
            if(preferences.getBoolean(context.getString(R.string.pref_easter_egg), false)) {
                gifImageView = new GifImageView(context);
                gifImageView.setImageResource(R.drawable.faw);

                // Converting dp to pixels
                Resources r = requireContext().getResources();
                // 50 dp in pixels, rounded to nearest by the +0.5f cast below: density 2.0 gives
                // 100 px; density 1.33 gives 66.5, stored as 67.
                float px = 50 * r.getDisplayMetrics().density;

                gifImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (px+0.5f)));
                mainLinearLayout.addView(gifImageView);

            } else {
                // Adding a progress bar for feedback on troubleshoot running
                progressBar = new ProgressBar(context);

                // Adding the progress bar the corresponding layout
                mainLinearLayout.addView(progressBar);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_easter_egg), false)) {
                mainLinearLayout.removeView(gifImageView);

            } else {
                // Removing the progress bar since the troubleshoot completed
                mainLinearLayout.removeView(progressBar);
            }

            // Stopping the troubleshooting communication in the view model
            mainViewModel.stopTroubleshootingCommunication();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Using the method already defined to put elements in the console LinearLayout
            addToConsole(values[0], values[1]);
        }

        /**
         * The default implementation calls onCancelled(), which does the cleanup.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_easter_egg), false)) {
                mainLinearLayout.removeView(gifImageView);

            } else {
                // Removing the progress bar since the troubleshoot was cancelled
                mainLinearLayout.removeView(progressBar);
            }

            // Stopping the troubleshooting communication in the view model
            mainViewModel.stopTroubleshootingCommunication();
        }


        // -------------------------
        // Async method
        // -------------------------
        @Override
        protected String doInBackground(Void... params) {
            // Cleared by the first failing check. Every later block, including the final success
            // line, is then skipped. So is every block that starts after a cancel.
            boolean continueTroubleshoot = true;

            // Check if the AsyncTask has be cancelled, if so, we do not launch the checks
            // accesspoint check
            if(!isCancelled()) {
                // --first test--
                publishProgress(context.getString(R.string.trooubleshoot_accesspoint_checking), context.getString(R.string.trooubleshoot_console_style_normal));

                sleep(SLEEP_MS);

                // Checking access point
                if((boolean) mainViewModel.getAccessPointState().getValue()) {
                    publishProgress(context.getString(R.string.trooubleshoot_accesspoint_success), context.getString(R.string.trooubleshoot_console_style_success));

                } else {
                    publishProgress(context.getString(R.string.trooubleshoot_accesspoint_fail), context.getString(R.string.trooubleshoot_console_style_fail));
                    continueTroubleshoot = false;
                }

                sleep(SLEEP_MS);
            }


            if(continueTroubleshoot && !isCancelled()) {
                // --second test--
                publishProgress(context.getString(R.string.trooubleshoot_connected_checking), context.getString(R.string.trooubleshoot_console_style_normal));

                sleep(SLEEP_MS);

                // Checking connected devices
                if(numberOfConnectedDevices > 0)
                    publishProgress(String.format(context.getString(R.string.trooubleshoot_connected_success), numberOfConnectedDevices), context.getString(R.string.trooubleshoot_console_style_success));

                else {
                    publishProgress(context.getString(R.string.trooubleshoot_connected_fail), context.getString(R.string.trooubleshoot_console_style_fail));
                    continueTroubleshoot = false;
                }

                sleep(SLEEP_MS);
            }


            if(continueTroubleshoot && !isCancelled()) {
                // --third test--
                publishProgress(context.getString(R.string.trooubleshoot_selected_checking), context.getString(R.string.trooubleshoot_console_style_normal));

                sleep(SLEEP_MS);

                // Checking selected devices
                if(selectedDeviceId != -1L)
                    publishProgress(String.format(context.getString(R.string.trooubleshoot_selected_success), selectedDeviceId), context.getString(R.string.trooubleshoot_console_style_success));

                else {
                    publishProgress(context.getString(R.string.trooubleshoot_selected_fail), context.getString(R.string.trooubleshoot_console_style_fail));
                    continueTroubleshoot = false;
                }

                sleep(SLEEP_MS);
            }


            // The device must report an answer within the fixed 5000 ms wait. The flag is checked
            // only once, after the wait.
            if(continueTroubleshoot && !isCancelled()) {
                // --fourth test--
                publishProgress(context.getString(R.string.trooubleshoot_request_checking), context.getString(R.string.trooubleshoot_console_style_normal));

                // Start the troubleshooting communication
                mainViewModel.startTroubleshootingCommunication();

                // Waiting for the device to answer
                sleep(5000);

                // Checking if the device answers requests
                if((boolean) mainViewModel.isDeviceAnsweringRequests().getValue()) {
                    publishProgress(context.getString(R.string.trooubleshoot_request_success), context.getString(R.string.trooubleshoot_console_style_success));

                } else {
                    publishProgress(context.getString(R.string.trooubleshoot_request_fail), context.getString(R.string.trooubleshoot_console_style_fail));
                    continueTroubleshoot = false;
                    requestNotAnswered = true;
                }

                // Stop the troubleshooting communication
                mainViewModel.stopTroubleshootingCommunication();

                sleep(SLEEP_MS);
            }

            if(continueTroubleshoot && !isCancelled()) {
                // --last step--
                publishProgress(context.getString(R.string.trooubleshoot_success), context.getString(R.string.trooubleshoot_console_style_success));
            }

            // The result is ignored by onPostExecute.
            return null;
        }

        // Sleeps the current thread for the given time in milliseconds
        public void sleep(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
