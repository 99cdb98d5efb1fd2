package app.ang;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Requests waiting for this user's approval (Dashboard "approval status"): a Travel tab and a
 * Leave tab.
 */
public class ApprovalRequestsTab extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_requests_tab);
        setUpTabs("Travel", "Leave");
    }

    @Override
    Fragment newTab(int position) {
        if (position == 0)
            return new ApprovalRequest();
        return new ApprovelLeaveRequest();
    }
}
