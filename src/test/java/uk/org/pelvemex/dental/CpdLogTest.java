/*
 * Robolectric tests of the CPD log list and of the add and edit form, checked against the logs the
 * fake server stores. openList opens the list tile and waits for the loaded rows. rowText inflates
 * a fresh row from the adapter to read one field. note and pick drive the free-text and
 * search-list sub-screens; each ends with save, which brings the form back. Data is seeded through
 * addLog or a raw request before the screens open, and each test reads the server's JSON
 * afterwards to see what the app sent.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.org.pelvemex.dental.fragments.AddCPDLogFragment;
import uk.org.pelvemex.dental.fragments.AutoCompleteListFragment;
import uk.org.pelvemex.dental.fragments.CpdLogFragment;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.NoteFragment;
import uk.org.pelvemex.dental.widget.dialog.DateDialogFragment;
import uk.org.pelvemex.dental.widget.dialog.TimePickerFragment;

/**
 * The CPD log list, deleting, adding and editing logs.
 */
@RunWith(RobolectricTestRunner.class)
public class CpdLogTest extends AppTestBase {

    private ListView openList(final int rows) throws Exception {
        homeTile(1);
        // Waits for both visibility and the exact row count, so callers see the loaded data and
        // not an empty or earlier list.
        waitFor(() -> view(R.id.cpdLogList).getVisibility() == View.VISIBLE
                && ((ListView) view(R.id.cpdLogList)).getAdapter().getCount() == rows);
        return (ListView) view(R.id.cpdLogList);
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing null as the convertView inflates and binds a new row on each call, so the text
        // read never depends on which rows are on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void note(int field, String text) throws Exception {
        // Opens the note editor for that field, types the text and saves, which returns to the
        // form.
        click(field);
        assertTrue(activity.getActiveFragment() instanceof NoteFragment);
        ((EditText) view(R.id.noteField)).setText(text);
        click(R.id.saveChangesButton);
    }

    /**
     * The typed text must narrow the list to exactly one entry; clicking it puts the full name in
     * the search box before save.
     */
    private void pick(int field, String typed, String expectedOnly) throws Exception {
        click(field);
        assertTrue(activity.getActiveFragment() instanceof AutoCompleteListFragment);
        ((EditText) view(R.id.searchBox)).setText(typed);
        ListView list = (ListView) view(R.id.autoCompleteList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(expectedOnly, ((EditText) view(R.id.searchBox)).getText().toString());
        click(R.id.saveChangesButton);
    }

    @Test
    public void listIsNewestFirstAndDeleteReloadsWithoutTheRow() throws Exception {
        String email = loggedInUser();
        // Dates are dd/MM/yyyy; core and verified flags differ across logs so every label
        // combination below can be checked.
        addLog(email, "secret1", "Title", "Old", "Date", "01/02/2025", "IsCore", "true", "IsVerified", "true");
        addLog(email, "secret1", "Title", "New", "Date", "03/04/2026", "IsCore", "false", "IsVerified", "false");
        addLog(email, "secret1", "Title", "Middle", "Date", "15/06/2025", "IsCore", "true", "IsVerified", "false");
        // "spring" is not a date, and this row is expected last in the list.
        addLog(email, "secret1", "Title", "Undated", "Date", "spring", "IsCore", "true", "IsVerified", "false");
        ListView list = openList(4);
        // Newest first: 03/04/2026, then 15/06/2025, then 01/02/2025, then the undated row.
        assertEquals("New", rowText(list, 0, R.id.topicName));
        assertEquals("Middle", rowText(list, 1, R.id.topicName));
        assertEquals("Old", rowText(list, 2, R.id.topicName));
        assertEquals("Undated", rowText(list, 3, R.id.topicName));
        // The label joins the two flags: IsCore false and IsVerified false give "Not core, not
        // verified".
        assertEquals("Not core, not verified", rowText(list, 0, R.id.topicModif));
        assertEquals("Core, not verified", rowText(list, 1, R.id.topicModif));
        assertEquals("Core, verified", rowText(list, 2, R.id.topicModif));

        // Deletes row 1, "Middle", through the button on a freshly bound row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteCpdLogBut).performClick();
        waitFor(() -> ((ListView) view(R.id.cpdLogList)).getAdapter().getCount() == 3
                && view(R.id.cpdLogList).getVisibility() == View.VISIBLE);
        // After the reload, "Old" moves up to position 1.
        assertEquals("Old", rowText((ListView) view(R.id.cpdLogList), 1, R.id.topicName));
        assertEquals(3, server.getLogs(email).size());
        // After the reload the back stack holds two entries.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void addFromThePickersAndEditors() throws Exception {
        String email = loggedInUser();
        homeTile(3);
        assertTrue(activity.getActiveFragment() instanceof AddCPDLogFragment);

        click(R.id.addCpdDate);
        DialogFragment date = waitForDialog(DateDialogFragment.class.getName());
        ((DatePickerDialog) date.getDialog()).updateDate(2025, 10, 9);
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09/11/2025", text(R.id.addCpdDate));

        click(R.id.addCpdTime);
        DialogFragment time = waitForDialog(TimePickerFragment.class.getName());
        ((TimePickerDialog) time.getDialog()).updateTime(1, 35);
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Time: 1h 35min", text(R.id.addCpdTime));

        pick(R.id.addCpdTopic, "radio", "Radiography and radiation protection");
        pick(R.id.addCpdSubTopic, "hygi", "Hand hygiene");
        pick(R.id.addCpdTypeOfActivity, "Work", "Workshop");
        // The curly apostrophe and en dash are expected on the server unchanged.
        note(R.id.addCpdTitle, "Children\u2019s scanning \u2013 basics");
        note(R.id.addCpdProvider, "A provider name that is far longer than fifty characters allows");
        note(R.id.addCpdNotes, "Good course");
        note(R.id.addCpdLocation, "Leeds");
        assertEquals("Radiography and radiation protection", text(R.id.addCpdTopic));
        // The provider is cut to its first 50 characters, ending at "char".
        assertEquals("A provider name that is far longer than fifty char", text(R.id.addCpdProvider));
        // Turns the core switch on; the verified switch stays off, so IsCore is true and
        // IsVerified false.
        view(R.id.addCpdCoreTopicSwitch).performClick();

        click(R.id.saveChangesButton);
        waitForToast(R.string.added_new_log_toast);
        waitFor(() -> activity.getActiveFragment() instanceof HomeFragment);
        List<JSONObject> logs = server.getLogs(email);
        assertEquals(1, logs.size());
        JSONObject log = logs.get(0);
        assertEquals("09/11/2025", log.getString("Date"));
        assertEquals(95, log.getInt("Minutes"));
        assertEquals("Radiography and radiation protection", log.getString("Topic"));
        assertEquals("Hand hygiene", log.getString("SubTopic"));
        assertEquals("Workshop", log.getString("CPDType"));
        assertEquals("Children\u2019s scanning \u2013 basics", log.getString("Title"));
        assertEquals("Good course", log.getString("Notes"));
        assertEquals("Leeds", log.getString("Location"));
        assertTrue(log.getBoolean("IsCore"));
        assertFalse(log.getBoolean("IsVerified"));
        // The saved log then appears as the only row, under its title.
        assertEquals("Children\u2019s scanning \u2013 basics", rowText(openList(1), 0, R.id.topicName));
    }

    @Test
    public void editFillsTheFieldsAndPutsTheLog() throws Exception {
        String email = loggedInUser();
        // 95 stored minutes should load back into the form as "Time: 1h 35min".
        addLog(email, "secret1", "Title", "Course", "Date", "01/02/2025", "Minutes", "95", "Topic", "Orthodontics");
        ListView list = openList(1);
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Course", text(R.id.addCpdTitle));
        assertEquals("Orthodontics", text(R.id.addCpdTopic));
        assertEquals("Time: 1h 35min", text(R.id.addCpdTime));
        click(R.id.addCpdTopic);
        idle();
        // The topic picker opens narrowed to a single entry while the log's topic is Orthodontics.
        assertEquals(1, ((ListView) view(R.id.autoCompleteList)).getAdapter().getCount());
        back();
        note(R.id.addCpdTitle, "Course \u2013 day two");
        // Turns verified on, so IsVerified is saved as true.
        view(R.id.addCpdVerifiedSswitch).performClick();
        click(R.id.saveChangesButton);
        waitForToast(R.string.update_success_toast);
        // An update returns to the log list, whereas adding a log returns home.
        waitFor(() -> activity.getActiveFragment() instanceof CpdLogFragment);
        JSONObject log = server.getLogs(email).get(0);
        assertEquals("Course \u2013 day two", log.getString("Title"));
        assertTrue(log.getBoolean("IsVerified"));
        // Minutes the user never touched keep their loaded value of 95.
        assertEquals(95, log.getInt("Minutes"));
    }

    @Test
    public void systemRecordEditsOnlyItsNotes() throws Exception {
        String email = loggedInUser();
        // The QR request creates a log whose title and activity type come from the server, not
        // from the user.
        send("PUT", "/QR/QqCodeContent", cookie(email, "secret1"), "QrLocation", "ATTEND-2001");
        ListView list = openList(1);
        list.performItemClick(null, 0, 0);
        idle();
        // For this log the type shows "Can't Be Edited" and the verified switch is disabled.
        assertEquals("Can't Be Edited", text(R.id.addCpdTypeOfActivity));
        assertFalse(view(R.id.addCpdVerifiedSswitch).isEnabled());
        click(R.id.addCpdTitle);
        // Clicking the title leaves the form in place; no editor opens.
        assertTrue(activity.getActiveFragment() instanceof AddCPDLogFragment);
        note(R.id.addCpdNotes, "Front row");
        click(R.id.saveChangesButton);
        waitForToast(R.string.update_success_toast);
        JSONObject log = server.getLogs(email).get(0);
        // Notes are saved while the server-set title and type stay as they were.
        assertEquals("Front row", log.getString("Notes"));
        assertEquals("Regional radiography day", log.getString("Title"));
        assertEquals("Conference", log.getString("CPDType"));
    }
}
