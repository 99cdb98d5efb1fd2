/*
 * Runs as a JUnit test under Robolectric. It starts HrServer on the port in Constants.BASEURL and
 * launches the activity named by the package's launch intent. After the splash delay it builds the
 * activity that was started next and prints the visible text of its screen. The server is stopped
 * in finally, so a failure still frees the port.
 */
package app.ang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;

import hrserver.HrServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command: mvn -q test -Dtest=StartApp. Launches the app and prints the screen after the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HrServer server = HrServer.start(URI.create(Constants.BASEURL).getPort());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.ang");
            // The class comes from the launch intent, so the run follows the manifest's launcher
            // instead of naming an activity.
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            // The paused main looper is advanced past the launcher's delay, so it starts its next
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // Takes the intent the launcher started; the screen is built from it, because
            // Robolectric does not start it on its own.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            print(screen.findViewById(android.R.id.content));
        } finally {
            server.stop();
        }
    }

    private static void print(View v) {
        // Hidden views are skipped with all their children. EditTexts print as hint in brackets
        // and then text, and other TextViews print only when not empty. Since TextView is tested
        // before ViewGroup, only other containers are walked, child by child in order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            System.out.println("[" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
