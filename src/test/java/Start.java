/*
 * Launches the app under Robolectric from LaunchActivity, lets AppRunner settle it on a screen,
 * and prints that screen's class name, each text read from it and the latest toast if one was
 * shown.
 */
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xyz.belnenix.cloudpos.AppRunner;
import xyz.belnenix.cloudpos.activitys.LaunchActivity;

/** The start: launches the app against the backend stand-in and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        try {
            Activity a = app.settle(app.launch(LaunchActivity.class, null));
            System.out.println("Screen: " + a.getClass().getSimpleName());
            for (String t : AppRunner.texts(a)) System.out.println("  " + t);
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when the launch fails, so the runner is stopped in every case.
            app.stop();
        }
    }
}
