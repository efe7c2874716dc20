package ch.velrerio.expomrf4app.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.velrerio.expomrf4app.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * To show a progress when waiting for a message response in case a UI blocking is needed
 *
 */
public class ProgressDialogFragment extends DialogFragment {

    private TextView infoTextView;
    private static final String PROGRESS_DIALOG_INFOTEXT_TAG = "PROGRESS_DIALOG_INFOTEXT";

    /**
     * Constructor for the Progress Dialog
     */
    public ProgressDialogFragment() {
    }

    /**
     * Create an instance of the Progress dialog
     * @param infoText desired information text
     * @return instance/fragment
     */
    public static ProgressDialogFragment newInstance(String infoText) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // The text travels in the arguments so it is still available when the dialog is recreated.
        args.putString(PROGRESS_DIALOG_INFOTEXT_TAG, infoText);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Creates the View of the DialogFragment
     * @param inflater           the Inflater
     * @param container          the Container View Group
     * @param savedInstanceState the saved instance State
     * @return the UI View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_dialog, container);
    }

    /**
     * Creates the Dialog itself
     * @param savedInstanceState the saved instance State
     * @return the Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();

        //get infotext
        String infoText = requireArguments().getString(PROGRESS_DIALOG_INFOTEXT_TAG);

        //create the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

        //create view to inflate to
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_progress_dialog, null);
        //adding views to vertical layout
        LinearLayout linearLayout = v.findViewById(R.id.fragment_progress_dialog_main_layout);

        //load the animated icon
        GifImageView gifImageView = new GifImageView(context);
        gifImageView.setImageResource(R.drawable.faw_icon_animated);
        float scale = requireContext().getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, with +0.5 rounding to nearest. For example, density 2.0 gives
        // 100.5, which becomes 100 px.
        int pixels = (int) (50 * scale + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);
        gifImageView.setLayoutParams(layoutParams);

        //add icon view
        linearLayout.addView(gifImageView);

        //set the desired info text
        infoTextView = v.findViewById(R.id.fragment_progress_dialog_info_textview);
        infoTextView.setText(infoText);

        dialogBuilder.setView(v);

        return dialogBuilder.create();
    }

    /**
     * Updates the dialog text
     * @param text the String
     */
    public void updateDialogText(String text) {
        // Only valid after onCreateDialog has run, because that is where infoTextView is set.
        infoTextView.setText(text);
    }

    @Override
    public void onPause() {
        // The dialog closes whenever the fragment pauses. Allowing state loss lets this run even
        // after the state has been saved.
        super.onPause();
        //hide dialog
        dismissAllowingStateLoss();
    }

}
