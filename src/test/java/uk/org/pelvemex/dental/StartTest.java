/*
 * Robolectric tests of the state after launch. They cover the lookup tables synced into the
 * content provider, the home grid and its recycled cells, the drawer screens and their titles,
 * back navigation, and the log-in gate for logged-out users. count() reads row totals through the
 * content resolver. The tests use only the screens that AppTestBase starts, with no seeded user.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.org.pelvemex.dental.db.BaseCursorBean;
import uk.org.pelvemex.dental.db.ContentDescriptor;
import uk.org.pelvemex.dental.fragments.LoginFragment;
import uk.org.pelvemex.dental.fragments.SettingsFragment;
import uk.org.pelvemex.dental.widget.dialog.UserLogInDialog;

/**
 * Launch, the drawer and the log-in gate, from MainActivity's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private int count(Uri uri) {
        // Queries every row and column, and try-with-resources closes the cursor after counting.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void launchSyncsTopicsAndShowsHome() throws Exception {
        assertEquals(4, count(ContentDescriptor.Topics.URI));
        assertEquals(7, count(ContentDescriptor.Subtopics.URI));
        // One activity-type row is expected for each entry in the type_of_activity string array.
        assertEquals(activity.getResources().getStringArray(R.array.type_of_activity).length,
                count(ContentDescriptor.TypeofActivities.URI));
        List<String> names = new ArrayList<String>();
        try (Cursor c = activity.getContentResolver().query(ContentDescriptor.Topics.URI,
                new String[]{"name"}, null, null, "name")) {
            for (String name : new BaseCursorBean<String>(c) {
                @Override
                protected String fill(Cursor cursor) {
                    // fill reads column 0 of the current row and then moves the cursor forward
                    // itself.
                    String name = cursor.getString(0);
                    cursor.moveToNext();
                    return name;
                }
            }) {
                names.add(name);
            }
        }
        assertEquals(Arrays.asList("Disinfection and decontamination", "Medical emergencies", "Orthodontics",
                "Radiography and radiation protection"), names);

        GridView grid = (GridView) view(R.id.grid);
        // Six tiles on the home grid.
        assertEquals(6, grid.getAdapter().getCount());
        // A cell that showed the flagged "Add CPD log" tile, reused for the next tile.
        View cell = grid.getAdapter().getView(4, grid.getAdapter().getView(3, null, grid), grid);
        // The reused cell must hide the flagged tile's title1 view and show the plain title again,
        // so recycling resets that layout.
        assertEquals(View.GONE, cell.findViewById(R.id.home_grid_item_title1).getVisibility());
        TextView title = (TextView) cell.findViewById(R.id.home_grid_item_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getString(R.string.archive_fragment_header), title.getText().toString());
        // Four drawer entries, matching the four titles in the next test.
        assertEquals(4, ((ListView) view(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void drawerOpensEachScreenAndBackPops() throws Exception {
        String[] titles = {"Home", "Support", "Stats", "Settings"};
        // Goes from Settings back to Home so each screen replaces the one before; the back stack
        // stays at one entry every time.
        for (int i = titles.length - 1; i >= 0; i--) {
            drawer(i);
            assertEquals(titles[i], activity.getActionBar().getTitle());
            assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        }
        // Tile 5 opens Settings on top of Home.
        homeTile(5);
        assertEquals("Settings", activity.getActionBar().getTitle());
        back();
        assertEquals("Home", activity.getActionBar().getTitle());
        // A back press on Home finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutTileShowsLogInDialogLeadingToLogIn() throws Exception {
        homeTile(1);
        // When logged out, tile 1 shows the log-in dialog, and its OK button opens Settings on the
        // log-in tab.
        pressOk(UserLogInDialog.class.getName());
        assertTrue(activity.getActiveFragment() instanceof SettingsFragment);
        assertTrue(settingsTab() instanceof LoginFragment);

        click(R.id.settingsGCDBut);
        // The same button in Settings opens the dialog again, and the tab stays on log-in.
        waitForDialog(UserLogInDialog.class.getName());
        assertTrue(settingsTab() instanceof LoginFragment);
    }
}
