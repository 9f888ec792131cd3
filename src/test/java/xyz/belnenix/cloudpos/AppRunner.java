package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import xyz.belnenix.cloudpos.activitys.LaunchActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens under Robolectric against the backend stand-in. */
public class AppRunner {
    public final Backend backend;

    /** The backend stand-in TestApplication started for this test. */
    public AppRunner() {
        backend = TestApplication.backend;
    }

    public void stop() {
        backend.stop();
    }

    public <T extends Activity> T launch(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Runs the main looper (advancing its clock) until no worker thread or backend request is busy
     * and nothing new was served for a while.
     */
    public void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A 30-second wall-clock cap keeps a screen that never goes quiet from hanging the test.
        // When it runs out, idle just returns and does not fail.
        long deadline = System.currentTimeMillis() + 30000;
        int seen = -1;
        // Returns after 40 quiet rounds in a row. Each round is 50 ms of looper time plus a 10 ms
        // real sleep, so that is at least 2 s of looper time and about 400 ms of real time with
        // nothing new.
        for (int quiet = 0; quiet < 40 && System.currentTimeMillis() < deadline; ) {
            main.idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets worker threads and the backend make progress, since idleFor
                // only advances the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            int now = backend.served();
            // A new served request, a request still in flight or a running worker resets the
            // count. Because seen starts at -1, the first round counts as activity unless served()
            // returns -1.
            quiet = now != seen || backend.busy() > 0 || workersBusy() ? 0 : quiet + 1;
            seen = now;
        }
    }

    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches threads only by these name prefixes and skips the caller's own thread. A
            // thread that is WAITING or TIMED_WAITING, like an idle pool thread, does not count as
            // busy.
            if (t != Thread.currentThread() && t.getName().matches("(Thread-|pool-|AsyncTask|uil-).*")
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** Builds the activity the given one started last, if any (after idling). */
    @SuppressWarnings("unchecked")
    public Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started, or when the started intent names no component.
        if (intent == null || intent.getComponent() == null) return null;
        // The cast is unchecked, so a class that is not an Activity only fails once it is built.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(c, intent);
    }

    /** Follows started activities until the screen starts no other. */
    public Activity settle(Activity a) throws ClassNotFoundException {
        // Each next() takes the started intent off the queue, so the loop ends at the first screen
        // that starts nothing.
        for (Activity n; (n = next(a)) != null; ) a = n;
        return a;
    }

    /** Texts of the shown TextViews (hints in brackets for empty fields). */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown covers the ancestors too, so a hidden view and its whole subtree are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) out.add(t.getText().toString());
            else if (t.getHint() != null && t.getHint().length() > 0) out.add("[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Starts the app and logs in as the seeded manager: the home screen. */
    public Activity managerHome() throws ClassNotFoundException {
        Activity a = settle(launch(LaunchActivity.class, null));
        // On failure, the message names the screen reached and its texts.
        assertNotNull(a.getClass() + " " + texts(a), a.findViewById(R.id.login_username_et));
        type(a, R.id.login_username_et, "13800000001");
        type(a, R.id.login_password_et, "abc123");
        click(a, R.id.btn_login);
        return settle(a);
    }

    public void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }
}
