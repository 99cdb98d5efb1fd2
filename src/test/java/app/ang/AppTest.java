/*
 * Base for the Robolectric tests. Before each test it starts a new HrServer on the port in
 * Constants.BASEURL, reports a connected Wi-Fi network and grants the app's permissions. After
 * each test it stops that server, so no store state leaks between tests. The helpers drive screens
 * the way a user and the system would: launch builds and resumes an activity, next waits for the
 * intent a screen fires and launches its target, and await pumps the main looper until a condition
 * holds. Other helpers supply Room access, a photo, a picked image and a GPS fix.
 */
package app.ang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.ang.Room.DAO;
import app.ang.Room.Db;
import hrserver.HrServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh HR server stand-in on the port that Constants.BASEURL names, on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HrServer server;
    protected Application app;

    @Before
    public void startServer() {
        // Every test gets an empty store, seeded anew by the server it starts.
        server = HrServer.start(URI.create(Constants.BASEURL).getPort());
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0 on TYPE_WIFI, available and CONNECTED, so screens that ask for the active
        // network see the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Granted up front so that permission checks pass without a prompt, which a test could not
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    @After
    public void stopServer() {
        // Stopping frees the port, so the next test's server can bind it.
        server.stop();
    }

    /** Idles the main looper until the condition holds (background tasks and HTTP run meanwhile). */
    protected static void await(Callable<Boolean> condition) {
        // The 15-second limit is wall-clock time, because the work being waited for runs on real
        // threads and the HTTP server.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Runs everything posted to the main thread so far, such as results that
                // background tasks hand back.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // fail throws an AssertionError, which is not an Exception, so it passes the catch
                // below unwrapped.
                if (System.currentTimeMillis() > end) fail("condition not reached in time");
                // The pause lets background threads and the server make progress between checks.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Wraps checked exceptions from the condition or from the sleep.
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, as the system would
        // on first display.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until `from` starts an activity of the given class, then launches it as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> {
            // getNextStartedActivity removes the intent it returns, so intents for other screens
            // are discarded while waiting. The application is checked too, for starts made through
            // it.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i == null) i = shadowOf(app).getNextStartedActivity();
            // Intents with no explicit component are ignored, and the class name must match
            // exactly.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) started[0] = i;
            return started[0] != null;
        });
        // Launching with the captured intent passes its extras on to the new screen.
        return launch(screen, started[0]);
    }

    /** Waits until the given text is the latest toast. */
    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so a toast with the same text shown earlier already
        // satisfies the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the Login screen and returns the Dashboard it opens. */
    protected Dashboard logIn(String code, String password) {
        Login login = launch(Login.class);
        type(login, R.id.emp_id, code);
        type(login, R.id.emp_pass, password);
        click(login, R.id.login);
        return next(login, Dashboard.class);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * A missing view fails here with a clear assertion rather than a NullPointerException. The
     * idle after the click makes the click's immediate effects, such as toasts and dialogs,
     * visible to the caller.
     */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs a local-trip Room query as the app does: on AsyncTask's serial executor, after the tasks queued before it. */
    protected <T> T dao(Function<DAO, T> query) {
        // AsyncTask.execute uses the serial executor, so the query waits behind the app's earlier
        // queued tasks. get then waits for it for at most 15 seconds.
        FutureTask<T> task = new FutureTask<>(() -> query.apply(Db.getAppDatabase(app).userDao()));
        AsyncTask.execute(task);
        try {
            return task.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small JPEG in the app's files, as a picked photo would be. */
    protected File photo() throws IOException {
        // The file is a 64 by 48 image compressed at JPEG quality 90. Each call overwrites the
        // same bill.jpg.
        File f = new File(app.getFilesDir(), "bill.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A picked image whose provider has no file path column. */
    protected static Intent pickedWithoutPath(Activity form) {
        // The cursor reports a row through moveToFirst but has no columns: getColumnIndex gives -1
        // and getColumnIndexOrThrow throws. The returned intent carries the Uri as a picker's
        // result would.
        Uri picked = Uri.parse("content://gallery/1");
        shadowOf(form.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public int getColumnIndexOrThrow(String column) { throw new IllegalArgumentException(column); }
            @Override public void close() { }
        });
        return new Intent().setData(picked);
    }

    /** A GPS fix that the location stand-in and CommonUtilities read. */
    protected void setLocation(double lat, double lng) {
        // The GPS provider is enabled first, so the simulated fix is delivered as coming from it.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Wall time and elapsed realtime are both set to now, so the fix carries a current time.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }
}
