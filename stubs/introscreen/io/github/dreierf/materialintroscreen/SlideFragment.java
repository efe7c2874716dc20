// Stand-in for the material-intro-screen library (io.github.dreierf.materialintroscreen), which
// cannot be used in this build. Written from this app's callers only: the base of a slide shown
// by MaterialIntroActivity. Subclasses build their own view in onCreateView.
package io.github.dreierf.materialintroscreen;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {
}
