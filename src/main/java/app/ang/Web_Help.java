/*
 * Shows a remote instructions page in a WebView with JavaScript enabled, and a skip button that
 * opens Dashboard and closes this screen. When the type extra is help, the skip button is hidden.
 * The WebViewClient shares the isRedirected flag across its callbacks so that one loading dialog
 * appears per page load and is dismissed when the page finishes.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Web_Help extends AppCompatActivity {
    /**
     * False from the start of a page load until a link is followed or the page finishes;
     * onLoadResource shows the dialog only while it is false.
     */
    private boolean isRedirected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        setContentView(R.layout.activity_web__help);


        // A missing type extra makes equals throw; the empty catch then leaves the skip button
        // visible, just as for any type other than help.
        try {
            if (getIntent().getStringExtra("type").equals("help")) {
                findViewById(R.id.skip).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        startWebView((WebView) findViewById(R.id.webview), "https://www.hrportal.example/app_instructions/YOUR_INSTRUCTIONS_KEY");


        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Dashboard.class));
                finish();
            }
        });
    }

    private void startWebView(WebView webview, String url) {
        webview.setWebViewClient(new WebViewClient() {

            // Null whenever no dialog is up, so onLoadResource creates at most one dialog at a
            // time.
            ProgressDialog progressDialog = null;

            // Detect when the href gets clicked
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                isRedirected = true;

                // Return false means that we don't handle the action
                // returning true would make this link dead
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isRedirected = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Show a loading dialog once while the page loads

                if (!isRedirected) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(Web_Help.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Setting the flag here keeps resources loaded after the page finishes from
                    // opening a new dialog; clearing the dialog reference lets the next page load
                    // create a fresh one.
                    isRedirected = true;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        webview.getSettings().setJavaScriptEnabled(true);
        // Load the url
        webview.loadUrl(url);
    }
}
