package ch.velrerio.expomrf4app;

import ch.velrerio.expomrf4app.view.activities.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app as a phone would: launches IntroActivity, sends the sticky hotspot broadcast and
 * lets the app run for -Dstart.seconds (default 60), printing each screen it reaches and saving a
 * screenshot of the last one to target/last-screen.png. A run, not a test: the test command's
 * name patterns leave it out; the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 60);
        Host host = new Host();
        host.hotspot(true);
        host.launch(IntroActivity.class);
        String shown = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            host.run(200);
            String screen = host.describe();
            int toastCount = ShadowToast.shownToastCount();
            if (!screen.equals(shown) || toastCount != toasts) {
                System.out.println("[screen] " + screen);
                shown = screen;
                toasts = toastCount;
            }
        }
        host.screenshot(new File("target/last-screen.png"));
        System.out.println("[screenshot] target/last-screen.png");
        host.close();
    }
}
