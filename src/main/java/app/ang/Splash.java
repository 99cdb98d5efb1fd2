/*
 * Shows a full-screen splash with the installed version name, turns off the keyguard, and after
 * two seconds opens Login and finishes itself. The keyguard lock is kept in a field so onDestroy
 * can re-enable that same lock.
 */
package app.ang;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Splash extends AppCompatActivity {
    ImageView imageView;
    LinearLayout ll;
    TextView app_version;
    KeyguardManager.KeyguardLock kl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("keyguard");
        // Keeping kl as a field matters because onDestroy calls reenableKeyguard on this same lock
        // object.
        kl.disableKeyguard();
        setContentView(R.layout.splash);

        app_version = (TextView) findViewById(R.id.app_version);

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // A versionName of "2.0" shows as "Ver. 2.0".
            app_version.setText("Ver. " +version);

        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gives it.
            e.printStackTrace();
        }


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Handler binds to the main thread's looper, so the runnable runs on the UI thread
        // 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(getApplicationContext(), Login.class));
                // Finishing removes the splash from the back stack and leads to onDestroy, which
                // restores the keyguard.
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        // The lock screen is turned off only while the splash is shown.
        kl.reenableKeyguard();
        super.onDestroy();
    }
}
