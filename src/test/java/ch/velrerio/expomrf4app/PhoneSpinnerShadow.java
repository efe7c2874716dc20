package ch.velrerio.expomrf4app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets a spinner select as a phone's does: Robolectric's own shadow calls the item-selected
 * listener at once on every setSelection, even for the position already selected, which a phone
 * does not; MainFragment, which sets the selection from that listener's echo, would then loop.
 * Registered for every test in robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class PhoneSpinnerShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
