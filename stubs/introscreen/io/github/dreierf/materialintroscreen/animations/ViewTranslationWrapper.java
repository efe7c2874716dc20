// Stand-in for the material-intro-screen library (io.github.dreierf.materialintroscreen), which
// cannot be used in this build. Written from this app's callers only: holds a view and the
// translation applied to it when it enters the screen.
package io.github.dreierf.materialintroscreen.animations;

import android.view.View;

public class ViewTranslationWrapper {

    private final View view;
    private IViewTranslation enterTranslation = null;

    public ViewTranslationWrapper(View view) {
        this.view = view;
    }

    public ViewTranslationWrapper setEnterTranslation(IViewTranslation enterTranslation) {
        this.enterTranslation = enterTranslation;
        return this;
    }

    /**
     * Applies the enter translation, if any, for the given progress (1 means fully entered).
     */
    public void enterTranslate(float percentage) {
        if (enterTranslation != null) {
            enterTranslation.translate(view, percentage);
        }
    }
}
