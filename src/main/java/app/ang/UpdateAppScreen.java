/*
 * Shows the activity_update_app_screen layout and holds no state or logic of its own.
 */
package app.ang;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateAppScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_screen);
    }
}
