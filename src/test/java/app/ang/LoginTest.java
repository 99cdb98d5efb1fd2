package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void splashHandsOverToLogin() {
        Splash splash = launch(Splash.class);
        assertEquals("Ver. 1.0", text(splash, R.id.app_version));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        next(splash, Login.class);
    }

    @Test
    public void loginShowsTheEmployeeOnTheDashboard() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        assertEquals("Arjun Rao", text(dashboard, R.id.title));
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
        assertEquals("Please enter Employee Id ", ShadowToast.getTextOfLatestToast());
        type(login, R.id.emp_id, "EMP101");
        click(login, R.id.login);
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.emp_pass, "wrong");
        click(login, R.id.login);
        awaitToast("Invalid Employee Id or Password.");
        assertTrue(!login.isFinishing());
    }
}
