/*
 * Runs a six-slide hotspot setup guide on top of MaterialIntroActivity, where the skip button on
 * every slide and the finish button on the last one all end in exitHotspotSetupGuide. A boolean
 * extra read in onCreate decides what leaving does. If it was set, the guide only finishes and the
 * user returns to whatever launched it. Otherwise, as when IntroActivity opens it without extras,
 * the guide finishes and starts MainActivity.
 */
package ch.velrerio.expomrf4app.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.view.fragments.HotspotSetupGuideSlideFragment;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.MessageButtonBehaviour;

public class HotspotSetupGuideActivity extends MaterialIntroActivity {
    /**
     * Stays false when the intent has no extras or lacks the key, which makes
     * exitHotspotSetupGuide go on to MainActivity.
     */
    private boolean startedFromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // use of Lambda exp for callback functions

        super.onCreate(savedInstanceState);
        // Turns off the library's fading exit on the last slide, so leaving the guide is handled
        // by onFinish and exitHotspotSetupGuide.
        enableLastSlideAlphaExitTransition(false);

        // getExtras() returns null for an intent with no extras, hence the guard; getBoolean on a
        // missing key yields false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startedFromMain = bundle.getBoolean("APP_START_HOTSPOTGUIDE_FROM_MAIN");
        }

        // Passes View::setAlpha as the back button's enter translation, so the value the library
        // supplies is applied as the button's alpha.
        getBackButtonTranslationWrapper().setEnterTranslation(View::setAlpha);

        // Each slide gets a title, a description and a drawable, plus a message button labelled
        // with the skip text that calls exitHotspotSetupGuide, so the user can leave from any of
        // the six slides.
        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide1_title),
                        getString(R.string.slide1_description), R.drawable.faw_whitebg),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide2_title),
                        getString(R.string.slide2_description), R.drawable.app_hotspot_icon),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide3_title),
                        getString(R.string.slide3_description), R.drawable.app_hotspot_setup),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide4_title),
                        getString(R.string.slide4_description), R.drawable.app_select_device),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide5_title),
                        getString(R.string.slide5_description), R.drawable.app_device_selected),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(HotspotSetupGuideSlideFragment.newInstance(getString(R.string.slide6_title),
                        getString(R.string.slide6_description), R.drawable.tick),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

    }

    /**
     * finish() comes first so this activity leaves the back stack. It only schedules the close, so
     * startActivity still runs afterwards. When startedFromMain is true, nothing new is started.
     */
    public void exitHotspotSetupGuide() {
        this.finish();
        if (!startedFromMain) {
            Intent intent = new Intent(HotspotSetupGuideActivity.this, MainActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    public void onFinish() { // Called when user presses the last button in the SlideFragments
        // The library's own finish handling runs first, then the shared exit path decides whether
        // MainActivity must be started.
        super.onFinish();
        exitHotspotSetupGuide();
    }

}
