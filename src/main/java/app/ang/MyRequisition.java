package app.ang;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The user's own requisitions (Dashboard "check status"): an Outstation tab and a Local tab.
 */
public class MyRequisition extends TabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_requisition);
        setUpTabs("Outstation", "Local");
    }

    @Override
    Fragment newTab(int position) {
        if (position == 0)
            return new MyRequisitionOutstation();
        return new MyRequisitionLocal();
    }
}
