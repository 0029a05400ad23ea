package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import host.AppHost;

import org.junit.Before;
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
public class StartTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppHost.launch().get();
    }

    private int count(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private void idle() throws Exception {
        AppHost.waitFor(() -> true);
    }

    @Test
    public void launchSyncsTopicsAndShowsHome() {
        assertEquals(4, count(ContentDescriptor.Topics.URI));
        assertEquals(7, count(ContentDescriptor.Subtopics.URI));
        assertEquals(activity.getResources().getStringArray(R.array.type_of_activity).length,
                count(ContentDescriptor.TypeofActivities.URI));
        assertEquals(6, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals(4, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void drawerOpensEachScreenAndBackPops() throws Exception {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String[] titles = {"Home", "Support", "Stats", "Settings"};
        for (int i = titles.length - 1; i >= 0; i--) {
            drawer.performItemClick(null, i, i);
            idle();
            assertEquals(titles[i], activity.getActionBar().getTitle());
            assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        }
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        grid.performItemClick(null, 5, 5);
        idle();
        assertEquals("Settings", activity.getActionBar().getTitle());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("Home", activity.getActionBar().getTitle());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutTileShowsLogInDialogLeadingToLogIn() throws Exception {
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(UserLogInDialog.class.getName());
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getActiveFragment() instanceof SettingsFragment);
        assertTrue(activity.getActiveFragment(R.id.settingsContainer) instanceof LoginFragment);

        activity.findViewById(R.id.settingsGCDBut).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(UserLogInDialog.class.getName()));
        assertTrue(activity.getActiveFragment(R.id.settingsContainer) instanceof LoginFragment);
    }
}
