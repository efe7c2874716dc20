/*
 * Splash screen that fades in the logo each time it resumes. When the fade ends it holds for
 * SPLASH_DISPLAY_LENGTH milliseconds, finishes, and opens either the setup guide or MainActivity.
 * The choice depends on a boolean preference that defaults to true, so the guide shows until that
 * preference is turned off.
 */
package ch.velrerio.expomrf4app.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ch.velrerio.expomrf4app.R;

public class IntroActivity extends Activity {

    /**
     * Delay in milliseconds given to postDelayed, so the fully faded-in logo stays up for 100 ms
     * before the next screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 100;
    private ImageView image;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        image = findViewById(R.id.intro_logo);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    protected void onResume() {

        // The animation is started here rather than in onCreate, so it plays again whenever the
        // activity comes back to the foreground.
        super.onResume();

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein_animation);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) { // Called at the end of the Animation, launch new Activity

                // The no-argument Handler binds to the current thread's looper. That is the UI
                // thread here, since animation callbacks run on it.
                new Handler().postDelayed(() -> {  // new Handler to keep logo displayed before opening new Activity
                    // Finishing before starting the next activity keeps the splash screen off the
                    // back stack, so pressing back never returns to it.
                    finish();
                    Intent intent;
                    // The default of true means a missing preference counts as enabled, so the
                    // setup guide is shown.
                    if (sharedPreferences.getBoolean(getString(R.string.pref_setupguide_at_startup_key), true)) {
                        intent = new Intent(IntroActivity.this, HotspotSetupGuideActivity.class);
                    } else {
                        intent = new Intent(IntroActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                }, SPLASH_DISPLAY_LENGTH);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        image.startAnimation(animationFadeIn);
    }




}
