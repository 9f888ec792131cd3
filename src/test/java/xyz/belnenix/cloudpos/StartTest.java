/*
 * Robolectric tests of the app's start. A launch of LaunchActivity with no saved member must
 * settle on LoginActivity without calling Members/Login. A wrong-password login must call
 * Members/Login, stay on the login screen, show the server's message as a toast and leave the
 * saved member id empty. Each test starts through its own AppRunner, which stop() ends after the
 * test.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xyz.belnenix.cloudpos.activitys.LaunchActivity;
import xyz.belnenix.cloudpos.activitys.LoginActivity;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: from LaunchActivity to the login screen, and a login from there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh runner.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void startWithNoSavedMemberLandsOnLogin() throws Exception {
        Activity a = app.settle(app.launch(LaunchActivity.class, null));
        assertTrue(a.getClass().getName(), a instanceof LoginActivity);
        // With no saved member, the launch must not attempt a login call at all.
        assertFalse(app.backend.calls.contains("Members/Login"));
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        Activity login = login("13800000001", "abc999");
        // A failed login starts no other activity and does not finish the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The LoginKeeper read back after the failure holds an empty id, so nothing was saved.
        assertEquals("", new LoginKeeper(login).read().getId());
    }

    /** Starts the app, types the phone and password on the login screen it lands on and logs in. */
    private Activity login(String phone, String pass) throws Exception {
        Activity a = app.settle(app.launch(LaunchActivity.class, null));
        AppRunner.type(a, R.id.login_username_et, phone);
        AppRunner.type(a, R.id.login_password_et, pass);
        app.click(a, R.id.btn_login);
        // This checks that the click reached the backend, so the callers' asserts test the
        // server's answer and not a form that was never sent.
        assertTrue(app.backend.calls.contains("Members/Login"));
        return a;
    }
}
