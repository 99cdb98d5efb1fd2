package app.ang;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by Dashboard when an attendance is running: records its end ("end_attendence") for the
 * id Dashboard stored in prefs "attendence_id".
 */
public class AttandanceActivity_End extends AttandanceActivity {

    public AttandanceActivity_End() {
        super(R.layout.attandance_end, "end_attendence");
    }

    @Override
    void putFields(JSONObject json, SharedPreferences sp) throws JSONException {
        json.put("attendence_id", sp.getInt("attendence_id", 0));
    }
}
