/*
 * Shows a single string from the opening intent in the msg view under a toolbar, and does no
 * network work of its own; the toolbar's up arrow just closes the screen, returning to the one
 * beneath.
 */
package app.ang;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Opened over any screen whose reply is "Access Denied."; shows the server's reason (extra "msg").
 */
public class AccessDeniedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_denied);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("msg"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // True marks the up press as handled.
        return true;
    }
}
