package app.ang;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * Shared part of the two-tab screens (MyRequisition, ApprovalRequestsTab). Their layouts hold a
 * Toolbar "toolbar", a TabLayout "tabs" and a FrameLayout "container". A tab's fragment is added
 * the first time it is selected and then only shown or hidden, so it keeps its rows and receives
 * the results of the screens it starts.
 */
abstract class TabsActivity extends AppCompatActivity {

    /**
     * The fragment for the tab at this position (0 or 1).
     */
    abstract Fragment newTab(int position);

    /**
     * Call after setContentView. Shows the first tab.
     */
    void setUpTabs(String first, String second) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(first));
        tabs.addTab(tabs.newTab().setText(second));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    private void showTab(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < 2; i++) {
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            if (i == position) {
                if (fragment == null) {
                    ft.add(R.id.container, newTab(i), "tab" + i);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
