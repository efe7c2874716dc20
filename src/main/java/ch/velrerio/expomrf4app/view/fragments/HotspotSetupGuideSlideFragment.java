package ch.velrerio.expomrf4app.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.velrerio.expomrf4app.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * One slide of the hotspot setup guide, showing a title, an image and a description.
 */
public class HotspotSetupGuideSlideFragment extends SlideFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "image";

    /**
     * The slide content goes into the arguments bundle, so it survives the fragment being
     * recreated.
     *
     * @param title       the slide title
     * @param description the slide description
     * @param imageRes    the drawable resource shown on the slide
     * @return the new slide
     */
    public static HotspotSetupGuideSlideFragment newInstance(String title, String description, int imageRes) {
        HotspotSetupGuideSlideFragment fragment = new HotspotSetupGuideSlideFragment();
        Bundle b = new Bundle(3);
        b.putString(ARG_TITLE, title);
        b.putString(ARG_DESCRIPTION, description);
        b.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Inflates the slide and fills in its content from the arguments.
     *
     * @param inflater           the inflater
     * @param container          the View Group that contains this view
     * @param savedInstanceState the saved instance state of this Fragment
     * @return the resulting view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotspot_setup_guide_slide, container, false);

        TextView titleTextView = view.findViewById(R.id.slide_title);
        ImageView imageView = view.findViewById(R.id.slide_image);
        TextView descriptionTextView = view.findViewById(R.id.slide_description);

        // The arguments are always set by newInstance, so getArguments() is expected to be
        // non-null here.
        Bundle arguments = getArguments();
        titleTextView.setText(arguments.getString(ARG_TITLE));
        imageView.setImageResource(arguments.getInt(ARG_IMAGE));
        descriptionTextView.setText(arguments.getString(ARG_DESCRIPTION));

        return view;
    }
}
