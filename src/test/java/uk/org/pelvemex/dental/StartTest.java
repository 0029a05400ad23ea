package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.org.pelvemex.dental.db.ContentDescriptor;
import uk.org.pelvemex.dental.fragments.LoginFragment;
import uk.org.pelvemex.dental.fragments.SettingsFragment;
import uk.org.pelvemex.dental.widget.dialog.UserLogInDialog;

/**
 * Jobs 1 to 3: launch, the drawer and the log-in gate, from MainActivity's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private int count(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void launchSyncsTopicsAndShowsHome() {
        assertEquals(4, count(ContentDescriptor.Topics.URI));
        assertEquals(7, count(ContentDescriptor.Subtopics.URI));
        assertEquals(activity.getResources().getStringArray(R.array.type_of_activity).length,
                count(ContentDescriptor.TypeofActivities.URI));
        assertEquals(6, ((GridView) view(R.id.grid)).getAdapter().getCount());
        assertEquals(4, ((ListView) view(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void drawerOpensEachScreenAndBackPops() throws Exception {
        String[] titles = {"Home", "Support", "Stats", "Settings"};
        for (int i = titles.length - 1; i >= 0; i--) {
            drawer(i);
            assertEquals(titles[i], activity.getActionBar().getTitle());
            assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        }
        homeTile(5);
        assertEquals("Settings", activity.getActionBar().getTitle());
        back();
        assertEquals("Home", activity.getActionBar().getTitle());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutTileShowsLogInDialogLeadingToLogIn() throws Exception {
        homeTile(1);
        pressOk(UserLogInDialog.class.getName());
        assertTrue(activity.getActiveFragment() instanceof SettingsFragment);
        assertTrue(settingsTab() instanceof LoginFragment);

        click(R.id.settingsGCDBut);
        waitForDialog(UserLogInDialog.class.getName());
        assertTrue(settingsTab() instanceof LoginFragment);
    }
}
