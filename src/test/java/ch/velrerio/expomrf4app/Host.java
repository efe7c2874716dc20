package ch.velrerio.expomrf4app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part under Robolectric: starts the app's activities as they are asked for,
 * sends the system's hotspot broadcast, and lets the main looper run in step with real time, as
 * often as a phone's would, so that the app's sockets and background threads can act. Used by the tests and by AppStart.
 */
public class Host {

    public static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final long STEP_MILLIS = 2;

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<Intent> externalIntents = new ArrayList<>();

    public <T extends Activity> T launch(Class<T> activityClass) {
        return activityClass.cast(launch(new Intent(application, activityClass)));
    }

    /**
     * Sends the sticky broadcast the system sends when the hotspot changes (13 = enabled).
     */
    public void hotspot(boolean enabled) {
        application.sendStickyBroadcast(new Intent(WIFI_AP_STATE_CHANGED)
                .putExtra("wifi_state", enabled ? 13 : 11));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for the given real time.
     */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /**
     * Runs the main looper until the condition holds or the time is up; tells which came first.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            followActivities();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The activity on top: the last one started that is not finishing.
     */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The fragment the current activity shows in MainActivity's fragment container while it is
     * visible, else null.
     */
    public Fragment shownFragment() {
        Fragment fragment = ((FragmentActivity) current()).getSupportFragmentManager()
                .findFragmentById(R.id.main_activity_fragment_container);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /**
     * Intents for activities outside the app (system settings, browser), which a phone would open.
     */
    public List<Intent> getExternalIntents() {
        return externalIntents;
    }

    /**
     * Destroys every activity, so that the view model stops the app's TCP server.
     */
    public void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        controllers.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Describes the screen: activity, fragments, visible texts, the latest toast and dialog.
     */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    text.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        text.append("\n  texts: ").append(visibleTexts(activity.getWindow().getDecorView()));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            text.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("\n  dialog: ").append(visibleTexts(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * The first visible view under root whose text is the given one, or null.
     */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view showing the given text on the current activity's screen.
     */
    public void click(String text) {
        View view = findText(current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + describe());
        }
        view.performClick();
        run(STEP_MILLIS);
    }

    public void screenshot(File file) throws IOException {
        View view = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Activity launch(Intent intent) {
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts what the app asked for and destroys what it finished, as the system would.
     */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                launch(next);
            } else {
                externalIntents.add(next);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
