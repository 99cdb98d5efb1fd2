/*
 * Shows a chat with the travel desk, backed by a local message cache and four server endpoints. On
 * creation it loads cached messages from DatabaseHandler. If the cache is empty it fetches the
 * first history page; otherwise it polls for unread messages at once. Scrolling to the top fetches
 * older history pages, a Handler chain polls for unread messages every five seconds while the
 * activity is resumed, and the send button posts a new message. Each task runs its onPostExecute
 * on the main thread, where it updates the shared list and MsgIds, stores rows in the database and
 * resets the adapter so the ListView redraws.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ang.Models.MessageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelpDesk extends AppCompatActivity {
    ListView listView;
    MessageListAdapter adapter;

    /**
     * Messages in display order, with the oldest at index 0. The adapter reads it by position, and
     * every task adds to it. onCreate replaces it with the cached rows.
     */
    ArrayList<MessageModel> list = new ArrayList<MessageModel>();
    /**
     * Ids of the messages in list, kept in step with it. Tasks look ids up here to skip messages
     * already shown.
     */
    ArrayList<String> MsgIds = new ArrayList<String>();

    /**
     * Starts true so scrolling cannot request older pages until the first history page has loaded
     * or the cached messages are shown.
     */
    boolean FLAG_LOADING = true;
    /**
     * Sent as page_no to traveldesk_msg_history. It goes up by one after every successful history
     * fetch.
     */
    int PageNo = 1;
    /**
     * Id of the newest known message. It is sent as last_msg_id; the loops look returned ids up
     * in MsgIds.
     */
    String MsgId = "";
    int x=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_help_desk);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = ((ListView) findViewById(R.id.listview));
        adapter = new MessageListAdapter();

        // Two separate DatabaseHandler instances read the rows and the ids. The last id returned
        // by getMessageIds becomes the first cursor below, so that order decides which message
        // counts as newest.
        list = new DatabaseHandler(getApplicationContext()).getMessages();
        MsgIds = new DatabaseHandler(getApplicationContext()).getMessageIds();

        listView.setAdapter(adapter);

        // With an empty cache, the first history page loads behind a blocking dialog (mode 0), and
        // paging stays off until it succeeds. With a cache, paging is allowed and new messages are
        // polled at once.
        if (list.size() == 0) {
            new GetMessagesTask(0).execute();
        } else {
            MsgId = MsgIds.get(MsgIds.size() - 1);
            FLAG_LOADING = false;
            new GetUnreadMessagesTask().execute();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires on every layout and scroll, and firstVisibleItem is 0 whenever
                // the top row shows. The FLAG_LOADING check lets only one older-page request start
                // until a success clears the flag. Mode 1 means no dialog.
                if (firstVisibleItem == 0) {
                    if (!FLAG_LOADING) {
                        FLAG_LOADING = true;
                        new GetPreviousMessagesTask(1).execute();
                    }
                }
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Message = ((EditText) findViewById(R.id.message_help_desk)).getText().toString();
                if (Message.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter message", Toast.LENGTH_SHORT).show();
                } else {
                    // The text is passed both to the constructor and as params[0]; doInBackground
                    // sends params[0].
                    new SendMessageTask(Message).execute(Message);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag keeps the polling chain alive. onPause clears it and drops the scheduled run,
        // so only one chain polls.
        resumed=true;
        timerTask();
    }
    @Override
    protected void onPause() {
        super.onPause();
        resumed=false;
        // A null token removes every pending callback on this handler, including the queued poll.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    private boolean resumed=false;
    // The Handler is created on the main thread, so each run may start an AsyncTask.
    final Handler handler = new Handler();
    // Polls for unread messages every 5 seconds while the activity is resumed
    private void timerTask() {
        // Each onResume starts a new chain.
        final int delay = 5000;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (resumed) {
                // Rescheduled first, so the chain goes on while the activity is resumed.
                handler.postDelayed(this, delay);
                try {
                    // Reads the cursor from the last list entry before each poll, so sent and
                    // received messages both move it forward. With an empty list this throws, and
                    // this run skips the poll.
                    MsgId = list.get(list.size() - 1).getMsg_id();
                    new GetUnreadMessagesTask().execute();
                }catch (Exception e){}
                }
            }
        }, delay);
    }

    /**
     * Builds rows straight from list by position. getItem and getItemId return fixed values, so
     * only getCount and getView carry data.
     */
    class MessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without using convertView, and only one of its
            // two bubbles is set visible.
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_help_desk_item, null);
            MessageModel model = list.get(position);
            // Only msg_type "send" is drawn as an outgoing bubble; any other value is drawn as
            // received.
            if (model.getMsg_type().equals("send")) {
                view.findViewById(R.id.send).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.send_text)).setText(model.getMsg_txt());
                ((TextView) view.findViewById(R.id.send_date)).setText(model.getMsg_date());
            } else {
                view.findViewById(R.id.receive).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.receive_text)).setText(model.getMsg_txt());
                ((TextView) view.findViewById(R.id.receive_date)).setText(model.getMsg_date());
            }
            return view;
        }
    }


    /**
     * Asks for messages newer than MsgId and appends them to the end of list.
     */
    class GetUnreadMessagesTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobject = new JSONObject();
            try {

                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                jobject.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                jobject.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                // device_info here is read from the DEVICE_INFO_DEVICE preference, not built from
                // Build fields as at login.
                jobject.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jobject.put("last_msg_id", MsgId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "unread_msg_traveldesk";
            String body = jobject.toString() + "";

            String result = new HttpManager().makeHttpRequest(url, body, getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jobject = new JSONObject(result);
                if (jobject.getInt("success") == 1) {

                    // A success carrying exactly this message means nothing new, so the method
                    // returns before msg_list is read and before the adapter is reset.
                    if (jobject.getString("message").equals("No Message Found.")) {
                        return;
                    }
                    JSONArray jsonArray = jobject.getJSONArray("msg_list");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MessageModel model = new MessageModel();
                        // Stops at the first returned id already in MsgIds; later entries in the
                        // response are not added.
                        if (MsgIds.contains(jsonObject.getString("msg_id"))) {
                            break;
                        }
                        model.setMsg_id(jsonObject.getString("msg_id"));
                        model.setMsg_type(jsonObject.getString("msg_type"));
                        model.setMsg_txt(jsonObject.getString("msg_txt"));
                        model.setMsg_date(jsonObject.getString("msg_date"));

                        // New rows go to the end of list, and each one is also written to the
                        // database so it is in the cache on the next start.
                        list.add(model);
                        MsgIds.add(model.getMsg_id());
                        new DatabaseHandler(getApplicationContext()).insert(model);

                    }
                    int currentPosition = listView.getLastVisiblePosition();
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                    // Setting the same adapter again makes the ListView rebuild every row from
                    // list. No scroll position is restored here.
                    listView.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Fetches history page PageNo and appends its rows to the end of list. It is used only for the
     * first load, when the cache is empty.
     */
    class GetMessagesTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        int mode = 0;

        public GetMessagesTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Mode 0 shows a dialog the user cannot dismiss. onPostExecute closes it only in mode
            // 0, so the two checks must match.
            if (mode == 0) {
                pdlg = new ProgressDialog(MessageHelpDesk.this);
                pdlg.setMessage("Please wait...");
                pdlg.setCancelable(false);
                pdlg.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobject = new JSONObject();
            try {

                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

                jobject.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                jobject.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                jobject.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jobject.put("page_no", PageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "traveldesk_msg_history";
            String body = jobject.toString() + "";

            String result = new HttpManager().makeHttpRequest(url, body, getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            if (mode == 0) {
                pdlg.dismiss();
            }
            try {
                JSONObject jobject = new JSONObject(result);
                if (jobject.getInt("success") == 1) {


                    JSONArray jsonArray = jobject.getJSONArray("msg_list");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MessageModel model = new MessageModel();
                        model.setMsg_id(jsonObject.getString("msg_id"));
                        model.setMsg_type(jsonObject.getString("msg_type"));
                        model.setMsg_txt(jsonObject.getString("msg_txt"));
                        model.setMsg_date(jsonObject.getString("msg_date"));

                        // Rows are appended without a MsgIds check, unlike the other two fetch
                        // tasks.
                        list.add(model);
                        MsgIds.add(model.getMsg_id());
                        new DatabaseHandler(getApplicationContext()).insert(model);

                    }

                    int currentPosition = listView.getLastVisiblePosition();
                    // Paging is turned on only after a successful page. A failure or a parse error
                    // leaves FLAG_LOADING true, so scrolling never asks for older pages.
                    FLAG_LOADING = false;
                    // For example, PageNo goes from 1 to 2 after the first page, so the first
                    // scroll-to-top request asks for page 2.
                    PageNo += 1;
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                    listView.setAdapter(adapter);
                    // Puts the row that was last visible back at the first child's old offset from
                    // the top, so the view does not jump to the start after the adapter reset.
                    listView.setSelectionFromTop(currentPosition, offset);
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches history page PageNo when the list is scrolled to its top, and puts the older rows in
     * front of list.
     */
    class GetPreviousMessagesTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        int mode = 0;

        public GetPreviousMessagesTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mode == 0) {
                pdlg = new ProgressDialog(MessageHelpDesk.this);
                pdlg.setMessage("Please wait...");
                pdlg.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobject = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

                jobject.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                jobject.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                jobject.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jobject.put("page_no", PageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "traveldesk_msg_history";
            String body = jobject.toString() + "";

            String result = new HttpManager().makeHttpRequest(url, body, getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            if (mode == 0) {
                pdlg.dismiss();
            }
            try {
                JSONObject jobject = new JSONObject(result);
                if (jobject.getInt("success") == 1) {


                    JSONArray jsonArray = jobject.getJSONArray("msg_list");
                    // Walks the array backwards and inserts each row at index 0, so the array's
                    // order is kept. For example, [a, b, c] inserts c, then b, then a, leaving [a,
                    // b, c, ...older list].
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MessageModel model = new MessageModel();
                        // Skips ids already listed, as pages move when newer messages arrive.
                        if (MsgIds.contains(jsonObject.getString("msg_id"))) {
                            continue;
                        }
                        model.setMsg_id(jsonObject.getString("msg_id"));
                        model.setMsg_type(jsonObject.getString("msg_type"));
                        model.setMsg_txt(jsonObject.getString("msg_txt"));
                        model.setMsg_date(jsonObject.getString("msg_date"));

                        list.add(0, model);
                        MsgIds.add(model.getMsg_id());
                        new DatabaseHandler(getApplicationContext()).insert(model);

                    }

                    int currentPosition = listView.getLastVisiblePosition();
                    // Cleared only on success. After an error toast or a parse error, the flag
                    // stays true and no further older pages are requested.
                    FLAG_LOADING = false;
                    // The page number advances even when every returned id was already listed, so
                    // the next scroll asks for the following page.
                    PageNo += 1;
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(currentPosition, offset);
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts one message to the travel desk and, on success, adds the server's copy of it to the
     * chat.
     */
    class SendMessageTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        String Message = "";

        public SendMessageTask(String Message) {
            this.Message = Message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(MessageHelpDesk.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobject = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                jobject.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                jobject.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                jobject.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jobject.put("msg_text", params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "send_msg_to_traveldesk";
            String body = jobject.toString() + "";

            String result = new HttpManager().makeHttpRequest(url, body, getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject jobject = new JSONObject(result);
                if (jobject.getInt("success") == 1) {
                    // The first msg_list entry is taken as the stored copy of the sent message,
                    // carrying the id and date the server assigned.
                    JSONObject jobj = jobject.getJSONArray("msg_list").getJSONObject(0);
                    MessageModel model = new MessageModel();
                    model.setMsg_id(jobj.getString("msg_id"));
                    model.setMsg_type(jobj.getString("msg_type"));
                    model.setMsg_txt(jobj.getString("msg_txt"));
                    model.setMsg_date(jobj.getString("msg_date"));
                    // The input box is cleared only on success, so the text stays in place when
                    // the server refuses it or the reply cannot be parsed.
                    new DatabaseHandler(getApplicationContext()).insert(model);
                    ((EditText) findViewById(R.id.message_help_desk)).setText("");
                    // Appended at the end of list, so the next timer poll reads this message's id
                    // as its cursor.
                    list.add(model);
                    MsgIds.add(model.getMsg_id());
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
