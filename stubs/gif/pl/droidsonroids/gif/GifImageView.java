// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif), which cannot be used in
// this build. Written from this app's callers only: a plain ImageView that shows the drawable it
// is given. A GIF resource shows as Android decodes it (its first frame); a drawable that can
// animate by itself (AnimationDrawable, AnimatedVectorDrawable, ...) is started.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
