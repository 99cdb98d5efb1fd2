/*
 * Drives the login flow under Robolectric using AppTest's helpers (logIn, launch, click, type,
 * next, awaitToast) and the server it provides. The first test checks that the splash holds the
 * keyguard off while it shows, hands over to Login after its delay, and restores the lock when
 * destroyed. The second checks that a successful login stores the IS_LOGIN flag, which makes a
 * later Login launch forward straight to Dashboard. The third checks that local checks and server
 * replies each end in a toast.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void splashHandsOverToLogin() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        assertEquals("Ver. 1.0", text(splash, R.id.app_version));
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(km.newKeyguardLock("test"));
        // False right after setup means the splash has turned the keyguard off while it is on
        // screen.
        assertFalse(lock.isEnabled());
        // The main looper is paused, so idling it for 2100 ms runs the splash's delayed hand-over;
        // the isFinishing check below confirms this was long enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        next(splash, Login.class);
        // The device's lock screen is back once the splash is gone.
        controller.pause().stop().destroy();
        assertTrue(lock.isEnabled());
    }

    @Test
    public void loginShowsTheEmployeeOnTheDashboard() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        assertEquals("Arjun Rao", text(dashboard, R.id.title));
        // The flag is kept in the PREF shared preferences, so it outlasts the activities and is
        // there for the Login launch below.
        assertTrue(app.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getBoolean(Constants.IS_LOGIN, false));
        // A stored login skips the Login screen.
        Login again = launch(Login.class);
        assertTrue(again.isFinishing());
        next(again, Dashboard.class);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        Login login = launch(Login.class);
        click(login, R.id.login);
        // Checks run in field order, so the empty Employee Id is reported first. The message ends
        // with a space, and assertEquals needs it exactly.
        assertEquals("Please enter Employee Id ", ShadowToast.getTextOfLatestToast());
        type(login, R.id.emp_id, "EMP101");
        click(login, R.id.login);
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.emp_pass, "wrong");
        click(login, R.id.login);
        // Only the server can tell that the password is wrong, so this toast comes after the
        // reply, and awaitToast polls for it.
        awaitToast("Invalid Employee Id or Password.");
        assertTrue(!login.isFinishing());
        // A reply that can't be read (here none, the server is down) is told too.
        server.stop();
        click(login, R.id.login);
        awaitToast("Something went wrong!");
        assertTrue(!login.isFinishing());
    }
}
