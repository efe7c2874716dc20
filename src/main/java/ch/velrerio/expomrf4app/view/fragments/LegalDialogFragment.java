/*
 * Shows a preference dialog with third-party library notices and the app's terms, each as
 * underlined text that opens its web page when tapped. Instances come from newInstance, which puts
 * the preference key into the arguments. onCreateDialog builds an AlertDialog with only an OK
 * button, inflates and binds the layout, and then lets onPrepareDialogBuilder adjust the builder.
 * Closing the dialog changes no preference.
 */
package ch.velrerio.expomrf4app.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import ch.velrerio.expomrf4app.R;

/**
 * Class to inflate a preference dialog that shows terms of Open Source licenses the app depends on.
 */
public class LegalDialogFragment extends PreferenceDialogFragmentCompat {
    private String key;

    /**
     * Stores the key under "key" in a one-entry arguments bundle. onCreate reads it back and would
     * fail on null arguments, so instances should be made here rather than with the bare
     * constructor.
     */
    @NonNull
    public static LegalDialogFragment newInstance(@NonNull String key) {
        LegalDialogFragment fragment = new LegalDialogFragment();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        key = this.getArguments().getString("key");
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);

        TextView mpAndroidChartTextView = view.findViewById(R.id.legal_dialog_preference_mpandroidchart_textview);
        TextView introScreenTextView = view.findViewById(R.id.legal_dialog_preference_materialintroscreen_textview);
        TextView acraTextView = view.findViewById(R.id.legal_dialog_preference_acra_textview);
        TextView termsAndServicesTextView = view.findViewById(R.id.legal_dialog_preference_termsandservices_textview);

        // Each of the four text views is handled the same way. Its current text is wrapped in an
        // UnderlineSpan covering its full length so it looks like a link. A click then opens a
        // chooser for an ACTION_VIEW intent on the address held in a string resource.
        SpannableString content = new SpannableString(mpAndroidChartTextView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        mpAndroidChartTextView.setText(content);
        mpAndroidChartTextView.setOnClickListener(view1 -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(requireActivity().getString(R.string.mpandroidchart_website)));
            // Wrapping the intent in a chooser makes the user pick the handling app rather than
            // going straight to a default.
            requireActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
        });

        content = new SpannableString(introScreenTextView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        introScreenTextView.setText(content);
        introScreenTextView.setOnClickListener(view1 -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(requireActivity().getString(R.string.materialintroscreen_website)));
            requireActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
        });

        content = new SpannableString(acraTextView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        acraTextView.setText(content);
        acraTextView.setOnClickListener(view1 -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(requireActivity().getString(R.string.acra_website)));
            requireActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
        });

        content = new SpannableString(termsAndServicesTextView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        termsAndServicesTextView.setText(content);
        termsAndServicesTextView.setOnClickListener(view1 -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(requireActivity().getString(R.string.app_terms_and_services_website)));
            requireActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Do nothing.
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();

        // Passing this as the listener routes the OK click into the base class's dialog click
        // handling.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(getString(R.string.ok), this);

        View contentView = onCreateDialogView(context);
        // The layout is bound and attached only when onCreateDialogView actually produced a view;
        // otherwise the dialog shows just its button.
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        }

        // Called last so the hook can still adjust a builder that already has its button and
        // content view.
        onPrepareDialogBuilder(builder);

        return builder.create();
    }

}
