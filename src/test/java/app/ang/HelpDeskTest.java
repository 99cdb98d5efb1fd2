/*
 * Covers the screens reached from the Dashboard's settlement tile through HelpDesk. These are the
 * contact details, the message chat, the travel policies, the instructions page and logging out.
 * The chat polls on a timer, caches messages per employee through DatabaseHandler and loads older
 * pages when scrolled to its top, so its tests advance the main looper clock and check both the
 * list and the cache. Logging out first offers to upload any stored local trips.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.ang.Models.MessageModel;
import app.ang.Room.MyData;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help desk, its messages, travel policies, instructions, log out. */
public class HelpDeskTest extends AppTest {

    @Test
    public void helpDeskShowsTheHelplineAndEmail() {
        HelpDesk helpDesk = helpDesk();
        // The contact details come from the server, so the email is awaited and the helpline is
        // checked once it has arrived.
        await(() -> text(helpDesk, R.id.email).equals("Email ID : traveldesk@example.com"));
        assertEquals("Helpline : +91 22 4000 1234", text(helpDesk, R.id.mobile));
    }

    @Test
    public void aSentMessageAndTheHelpDesksReplyAreListedAndCached() {
        HelpDesk helpDesk = helpDesk();
        click(helpDesk, R.id.message_help_desk);
        MessageHelpDesk chat = next(helpDesk, MessageHelpDesk.class);
        awaitToast("No Message Found.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // a poll with no messages yet
        click(chat, R.id.send);
        // An empty message is refused locally with an immediate toast.
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());

        type(chat, R.id.message_help_desk, "Need a cab at 6 am");
        click(chat, R.id.send);
        // After sending, the input is emptied and the server records the message as type "send".
        await(() -> count(chat) == 1);
        assertEquals("", text(chat, R.id.message_help_desk));
        assertEquals("send", server.store.messages.get(0).type);
        assertEquals("Need a cab at 6 am", rowText(chat, 0, R.id.send_text));

        // The reply is added on the server. Advancing the clock 5 seconds lets the next poll fetch
        // it.
        server.addHelpDeskReply("101", "Cab booked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> count(chat) == 2);
        assertEquals("Cab booked", rowText(chat, 1, R.id.receive_text));
        // The cache holds both messages in order, the reply typed "receive".
        List<MessageModel> cached = new DatabaseHandler(app).getMessages();
        assertEquals(2, cached.size());
        assertEquals("receive", cached.get(1).getMsg_type());

        // Reopened, the screen shows the cache and asks only for newer messages (no duplicates).
        server.addHelpDeskReply("101", "Driver: Ravi");
        MessageHelpDesk again = launch(MessageHelpDesk.class);
        // Waiting for at least 3 and then asserting exactly 3 catches duplicates fetched on top of
        // the cache.
        await(() -> count(again) >= 3);
        assertEquals(3, count(again));
        assertEquals("Need a cab at 6 am", rowText(again, 0, R.id.send_text));
        assertEquals("Driver: Ravi", rowText(again, 2, R.id.receive_text));
        assertEquals(3, new DatabaseHandler(app).getMessageIds().size());

        // Another employee on the same phone starts from an empty conversation.
        logIn("EMP102", "pass102");
        MessageHelpDesk other = launch(MessageHelpDesk.class);
        awaitToast("No Message Found.");
        assertEquals(0, count(other));
    }

    @Test
    public void scrollingUpLoadsEveryOlderMessageOnce() {
        server.store.nextMessageId = 1;   // ids 1 to 25, so "5" occurs inside "25"
        // Twenty-five replies are stored for employee 101.
        for (int i = 1; i <= 25; i++) server.addHelpDeskReply("101", "Reply " + i);
        HelpDesk helpDesk = helpDesk();
        click(helpDesk, R.id.message_help_desk);
        MessageHelpDesk chat = next(helpDesk, MessageHelpDesk.class);
        await(() -> count(chat) == 20);   // the newest page, then the next as the list opens at its top

        // Reopened from the cache, the first poll finds nothing new; scrolling up still loads 1 to 5.
        MessageHelpDesk again = launch(MessageHelpDesk.class);
        // The list is scrolled to its top on each pass until the screen reports that no older
        // messages remain.
        await(() -> { again.listView.setSelection(0); return "No more messages.".equals(ShadowToast.getTextOfLatestToast()); });
        // All 25 are shown, with the oldest, id "1", at the top.
        assertEquals(25, count(again));
        assertEquals("1", again.list.get(0).getMsg_id());

        // A reply polled in before scrolling up moves no page.
        server.addHelpDeskReply("101", "Reply 26");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> count(chat) >= 21);
        await(() -> { chat.listView.setSelection(0); return count(chat) >= 26; });
        assertEquals(26, count(chat));
        // Ids 1 to 26 in order show each message appears once and in place.
        for (int i = 0; i < 26; i++) assertEquals("" + (i + 1), chat.list.get(i).getMsg_id());
    }

    @Test
    public void travelPoliciesAreListedWithTheirFullText() {
        HelpDesk helpDesk = helpDesk();
        click(helpDesk, R.id.travel_policy);
        TravelPolicy policies = next(helpDesk, TravelPolicy.class);
        ListView list = policies.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        // The server holds three policies; the second row is checked and its details opened.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Subject : International Travel Policy", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("Effective from 01 Apr 2024", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        row.findViewById(R.id.view_details).performClick();
        TravelPolicyDetails details = next(policies, TravelPolicyDetails.class);
        assertEquals("Subject : International Travel Policy", text(details, R.id.textView));
        // The full text arrives from the server after the details screen opens, so it is awaited.
        await(() -> text(details, R.id.description).equals(server.store.policies.get(1).text));
    }

    @Test
    public void instructionsLoadInTheWebView() {
        HelpDesk helpDesk = helpDesk();
        click(helpDesk, R.id.intro);
        Web_Help help = next(helpDesk, Web_Help.class);
        WebView webView = help.findViewById(R.id.webview);
        // The skip control is hidden when the page is opened from the help desk.
        assertEquals("https://www.hrportal.example/app_instructions/YOUR_INSTRUCTIONS_KEY", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, help.findViewById(R.id.skip).getVisibility());
    }

    @Test
    public void logOutReturnsToLoginAndClearsTheFlag() {
        HelpDesk helpDesk = helpDesk();
        click(helpDesk, R.id.logout);
        // Confirming the logout popup opens Login and finishes the help desk.
        AlertDialog popup = awaitPopup(R.id.yes);
        popup.findViewById(R.id.yes).performClick();
        Login login = next(helpDesk, Login.class);
        assertFalse(login.isFinishing());
        assertTrue(helpDesk.isFinishing());
        // The default passed is true, so false here means the flag was written as false.
        assertFalse(app.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getBoolean(Constants.IS_LOGIN, true));
    }

    @Test
    public void aStoredTripIsOfferedForUploadBeforeLoggingOut() {
        HelpDesk helpDesk = helpDesk();
        MyData trip = new MyData();
        trip.setEmp_id("101");
        // A stored trip for employee 101 with status "1".
        trip.setTrip_status("1");
        dao(d -> d.insert(trip));   // after the Dashboard's start-up sync, which found no rows
        click(helpDesk, R.id.logout);
        // The upload offer comes before the logout question and reports the count of stored trips.
        AlertDialog upload = awaitPopup(R.id.no_of_row);
        assertEquals("You have 1 Trips in Local Trip. Click on upload button to upload trip data to server.",
                ((TextView) upload.findViewById(R.id.no_of_row)).getText().toString());
        // Declining the upload leads to the ordinary logout popup, a different dialog without the
        // trip count.
        upload.findViewById(R.id.no).performClick();
        AlertDialog logout = awaitPopup(R.id.yes);
        assertTrue(logout != upload && logout.findViewById(R.id.no_of_row) == null);
    }

    private HelpDesk helpDesk() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.settlement);
        return next(dashboard, HelpDesk.class);
    }

    /** Waits for a shown dialog (not a progress dialog) whose view has the given id. */
    private static AlertDialog awaitPopup(int id) {
        // A one-element array, because the lambda can only capture effectively final locals.
        // Progress dialogs and dialogs without the given view are passed over.
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && !(d instanceof ProgressDialog) && d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static int count(MessageHelpDesk chat) {
        return chat.listView.getAdapter().getCount();
    }

    private static String rowText(MessageHelpDesk chat, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text read reflects the
        // current list.
        View row = chat.listView.getAdapter().getView(position, null, chat.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
