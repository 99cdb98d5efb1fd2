/*
 * Exercises the account flows end to end. Screens are launched under Robolectric against the
 * HrServer that AppTest starts for each test. Every test fills views with type, presses them with
 * click, waits for server replies with awaitToast or next, and then checks both the screens and
 * the state kept in server.store.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, the dashboard's start, change password, access denied. */
public class AccountTest extends AppTest {

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() {
        Login login = launch(Login.class);
        click(login, R.id.forgot_password);
        // The reset must change the stored password. Logging in with the new value and reaching a
        // Dashboard titled with the employee's name proves the server kept it.
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.emp_id, "EMP101");
        click(forgot, R.id.submit);
        awaitToast("A temporary password has been sent to your registered e-mail.");
        assertTrue(forgot.isFinishing());
        String temp = server.store.employeeByCode("EMP101").password;
        assertFalse(temp.equals("pass101"));
        assertEquals("Arjun Rao", text(logIn("EMP101", temp), R.id.title));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyOrUnknownId() {
        ForgotPassword forgot = launch(ForgotPassword.class);
        // The empty-field check answers at once, so the latest toast is read directly. The unknown
        // id needs a server reply, so that toast is awaited.
        click(forgot, R.id.submit);
        assertEquals("Please enter Employee Id ", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.emp_id, "EMP999");
        click(forgot, R.id.submit);
        awaitToast("Employee code not found.");
        // A refused id leaves the form open and the stored password of EMP101 untouched.
        assertFalse(forgot.isFinishing());
        assertEquals("pass101", server.store.employeeByCode("EMP101").password);
    }

    @Test
    public void aNewerMandatoryVersionOpensTheUpdateScreen() {
        // The newer version is set on the server before login, because the Dashboard checks it as
        // it starts.
        server.store.appVersion.version = "1.1";
        server.store.appVersion.isMandatory = "true";
        Dashboard dashboard = logIn("EMP101", "pass101");
        next(dashboard, UpdateAppScreen.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aNewerOptionalVersionOffersTheUpdateDialog() {
        server.store.appVersion.version = "1.0.1";
        Dashboard dashboard = logIn("EMP101", "pass101");
        // ProgressDialog is an AlertDialog too, so the wait skips any loading dialog and takes
        // only the update offer.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals(server.store.appVersion.message, shadowOf(dialog).getMessage().toString());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void checkForUpdateComparesEachPartAsANumber() {
        // True means no update is needed. Parts compare as numbers, so "1.3" against "1.2.10" is
        // decided by 3 against 2, and "1.10" is above "1.9". Absent parts count as 0, and an empty
        // version on either side gives false.
        assertTrue(Dashboard.checkForUpdate("1.0", "1.0"));       // equal: no update
        assertFalse(Dashboard.checkForUpdate("1.3", "1.2.10"));   // 3 > 2
        assertTrue(Dashboard.checkForUpdate("1.2.10", "1.3"));
        assertFalse(Dashboard.checkForUpdate("2", "1.9"));        // 2 > 1
        assertTrue(Dashboard.checkForUpdate("1", "1.0.0"));       // missing parts are 0
        assertFalse(Dashboard.checkForUpdate("1.10", "1.9"));     // 10 > 9
        assertTrue(Dashboard.checkForUpdate("1.9", "1.10"));
        assertFalse(Dashboard.checkForUpdate("", "1.0"));
        assertFalse(Dashboard.checkForUpdate("1.0", ""));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() {
        ChangePassword change = openFromHelpDesk(R.id.change_pass, ChangePassword.class);
        type(change, R.id.old_password, "pass101");
        type(change, R.id.new_password, "secret7");
        type(change, R.id.confirm_password, "secret7");
        click(change, R.id.submit);
        awaitToast("Password changed successfully.");
        assertTrue(change.isFinishing());
        // The saved login flag is cleared so that logging in with the new password goes through
        // the Login screen from a logged-out state.
        app.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).edit().putBoolean(Constants.IS_LOGIN, false).commit();
        assertEquals("Arjun Rao", text(logIn("EMP101", "secret7"), R.id.title));
    }

    @Test
    public void changePasswordRefusesEmptyUnequalAndWrongOldFields() {
        // Each empty or unequal field is refused locally with an immediate toast, in the order
        // old, new, confirm. Only a wrong old password needs the server, and the stored password
        // of employee 101 must stay unchanged.
        ChangePassword change = openFromHelpDesk(R.id.change_pass, ChangePassword.class);
        click(change, R.id.submit);
        assertEquals("Please enter old password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_password, "wrong");
        click(change, R.id.submit);
        assertEquals("Please enter new password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_password, "secret7");
        click(change, R.id.submit);
        assertEquals("Please enter confirm password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.confirm_password, "secret8");
        click(change, R.id.submit);
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        type(change, R.id.confirm_password, "secret7");
        click(change, R.id.submit);
        awaitToast("Old password is incorrect.");
        assertFalse(change.isFinishing());
        assertEquals("pass101", server.store.employeeById("101").password);
    }

    @Test
    public void anInvalidatedTokenShowsTheServersReason() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        // Replacing the stored token means the next request from this session carries a token the
        // server no longer accepts.
        server.store.employeeById("101").token = "logged-in-elsewhere";
        click(dashboard, R.id.settlement);
        HelpDesk helpDesk = next(dashboard, HelpDesk.class);
        AccessDeniedActivity denied = next(helpDesk, AccessDeniedActivity.class);
        assertEquals("Your session is no longer valid. You may have logged in on another device. Please log in again.",
                text(denied, R.id.msg));
        // The help desk's own fields keep their bare labels because its request was refused.
        assertEquals("Helpline : ", text(helpDesk, R.id.mobile));
    }

    /**
     * Logs in as EMP101 and opens a screen from the help desk, which the settlement tile leads to.
     */
    private <T extends android.app.Activity> T openFromHelpDesk(int button, Class<T> screen) {
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.settlement);
        HelpDesk helpDesk = next(dashboard, HelpDesk.class);
        click(helpDesk, button);
        return next(helpDesk, screen);
    }
}
