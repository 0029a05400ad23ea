/*
 * Drives the app through AppTestBase's helpers to check three things: the stats screen's figures
 * for a logged-in account, the sign-in button shown when logged out, and what happens after the
 * no-connection dialog. Each test moves through the navigation drawer, waits on the main looper
 * for the screen to fill, then reads views or the active fragment. The third test stops the shared
 * test server, so it must start it again on the same port before it leaves.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;

import uk.org.pelvemex.dental.fragments.ArchiveFragment;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.GdcFragment;
import uk.org.pelvemex.dental.fragments.SettingsFragment;
import uk.org.pelvemex.dental.widget.CircleDiagramView;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;

/**
 * The stats screen, and what the user sees when a request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsAndErrorsTest extends AppTestBase {

    /**
     * Casts to TextView, so passing the id of any other kind of view fails with ClassCastException
     * rather than with a failed assertion.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String label(CircleDiagramView diagram, String name) throws Exception {
        // Reads a private field by reflection. Renaming spentHoursString or totalHoursString in
        // CircleDiagramView therefore breaks this test with NoSuchFieldException, not a compile
        // error.
        Field field = CircleDiagramView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(diagram);
    }

    @Test
    public void statsCountLogsInsideTheCycleYears() throws Exception {
        String email = loggedInUser();
        // Dates are built from the current year, so each log keeps its place relative to the cycle
        // whatever year the test runs in.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        addLog(email, "secret1", "Title", "In, verified", "Date", "10/03/" + year, "IsVerified", "true", "Minutes", "120");
        addLog(email, "secret1", "Title", "In, unverified", "Date", "05/05/" + (year + 1), "IsVerified", "false", "Minutes", "45");
        // Dated a year back, this 600-minute log lies before the cycle and must reach neither
        // diagram. Next year's log lies inside the cycle, which the assertion below expects to end
        // four years on.
        addLog(email, "secret1", "Title", "Before the cycle", "Date", "01/01/" + (year - 1), "IsVerified", "true", "Minutes", "600");

        drawer(2);
        // The user data arrives asynchronously; asserting before the container shows would read
        // empty text.
        waitFor(() -> view(R.id.userDataContainer).getVisibility() == View.VISIBLE);
        assertEquals("Alice M Jones", text(R.id.stats_name_text));
        assertEquals("GDC number: 123456", text(R.id.gdc_number_text));
        assertEquals("CPD cycle ends: " + (year + 4), text(R.id.cpd_cycle_end_text));
        assertEquals("Account credit: 10", text(R.id.acc_credit_text));
        CircleDiagramView verified = (CircleDiagramView) view(R.id.verifiedDiagram);
        CircleDiagramView unverified = (CircleDiagramView) view(R.id.unVerifiedDiagram);
        // Spent labels count only the logs inside the cycle. The 120 verified minutes show as
        // "2h", and the 45 unverified minutes show as " 45m", with a leading space where no hours
        // part comes first.
        assertEquals("2h", label(verified, "spentHoursString"));
        assertEquals("73h", label(verified, "totalHoursString"));
        assertEquals(" 45m", label(unverified, "spentHoursString"));
        assertEquals("24h 15m", label(unverified, "totalHoursString"));
    }

    @Test
    public void loggedOutStatsSignInOpensSettings() throws Exception {
        // There is no loggedInUser call here, so the stats screen has no account and shows its
        // sign-in button.
        drawer(2);
        assertEquals(View.VISIBLE, view(R.id.signInBut).getVisibility());
        click(R.id.signInBut);
        assertTrue(activity.getActiveFragment() instanceof SettingsFragment);
    }

    @Test
    public void noConnectionDialogThenOkRedirectsOnlyWhereTheScreenSays() throws Exception {
        loggedInUser();
        // Kept so the finally block restarts the server on the same port. The app's base URL holds
        // this port, and later tests must still reach the server there.
        int port = server.getPort();
        server.stop();
        try {
            drawer(3);
            click(R.id.settingsGCDBut);
            type(R.id.emailGDCEditText, "gdc@example.com");
            type(R.id.passwordGDCEditText, "gdcpass");
            type(R.id.memWordGDCEditText, "molar");
            // With the server stopped, the update request cannot connect, and the app shows the
            // no-connection text in a MessageDialog.
            click(R.id.updateBut);
            assertEquals(activity.getString(R.string.no_connection_warning),
                    messageOf(waitForDialog(MessageDialog.class.getName())));
            pressOk(MessageDialog.class.getName());
            // Pressing OK on the GDC settings tab leaves that tab in place.
            assertTrue(settingsTab() instanceof GdcFragment);

            drawer(0);
            homeTile(4);
            assertTrue(activity.getActiveFragment() instanceof ArchiveFragment);
            // The same dialog on the archive screen sends the user back home when OK is pressed,
            // the contrast the test name refers to.
            pressOk(MessageDialog.class.getName());
            assertTrue(activity.getActiveFragment() instanceof HomeFragment);
        } finally {
            server.start(port);
        }
    }
}
