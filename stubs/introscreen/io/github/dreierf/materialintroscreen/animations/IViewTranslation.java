// Stand-in for the material-intro-screen library (io.github.dreierf.materialintroscreen), which
// cannot be used in this build. Written from this app's callers only: how a view changes while
// it enters, given how far it has entered (0 to 1).
package io.github.dreierf.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {

    void translate(View view, float percentage);
}
