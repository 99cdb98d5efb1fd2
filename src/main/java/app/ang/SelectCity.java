/*
 * Lets the user pick a city. onCreate wires the list's tap handler and starts GetCityTask, which
 * posts the token, employee id and device info from shared preferences to city_list. The task
 * fills the parallel lists CityName and CityId from the reply. A tap on row n returns the name and
 * id at index n to the caller and closes the screen. An "Access Denied." reply opens
 * AccessDeniedActivity with the reason, and a reply whose success is not 1 shows its message as a
 * toast.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started for result by the city fields of CreateRequisition and NewTicketBooking. Lists
 * "city_list"; a tap returns RESULT_OK with extras "city_name" and "city_id".
 */
public class SelectCity extends AppCompatActivity {

    ListView listView;
    /**
     * CityName and CityId are parallel lists: index n of each belongs to the same city. The
     * adapter shows CityName, so a row's position equals that index.
     */
    ArrayList<String> CityName = new ArrayList<>();
    ArrayList<String> CityId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city_name", CityName.get(position));
                intent.putExtra("city_id", CityId.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The task runs once per onCreate. A recreated activity starts with empty lists and
        // fetches the cities again.
        new GetCityTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    class GetCityTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(SelectCity.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "city_list";
            String data = "" + json.toString();
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            // The dialog is dismissed before parsing, so a malformed reply still closes it.
            pdlg.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                // message is checked before success, so an access-denied reply is handled even
                // when it has no success field. Any missing key or unparsable reply ends in the
                // catch below and shows no toast.
                if (json.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", json.getString("reason"));
                    startActivity(intent);
                } else if (json.getInt("success") == 1) {
                    JSONArray jsonArray = json.getJSONArray("city_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Both are read before either is added, so the two lists stay the same length.
                        String city_id = obj.getString("city_id");
                        String city_name = obj.getString("city_name");
                        CityId.add(city_id);
                        CityName.add(city_name);
                    }
                    // The adapter is set once, after the whole loop. If any entry lacks city_id or
                    // city_name, the exception skips this line, so no city is shown even though
                    // earlier entries were already added to the lists. R.id.city_name names the
                    // TextView in each row layout that receives the name.
                    listView.setAdapter(new ArrayAdapter<>(SelectCity.this, R.layout.select_city_item, R.id.city_name, CityName));
                } else {
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
