/*
 * Covers certificates from the years grid down to a single certificate. userWithCertificates sets
 * up logs and uploaded images over HTTP, and the tests then reach them through home tile 2, a
 * year, the certificate list and the details screen. Sharing goes through either a row's popup
 * menu or the details share dialog, whose positive, negative and neutral buttons lead to SMS,
 * e-mail and printing. Results are read from started intents, from the files those intents point
 * at, and from the print jobs the server records. NATIVE graphics mode gives real bitmaps, so the
 * JPEGs carry real pixels and decoded sizes.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import host.DentalServer;
import uk.org.pelvemex.dental.fragments.CPDCertificateList;
import uk.org.pelvemex.dental.fragments.CertificateDetailsFragment;
import uk.org.pelvemex.dental.fragments.TouchImageViewFragment;
import uk.org.pelvemex.dental.widget.dialog.ListFragmentDialog;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;
import uk.org.pelvemex.dental.widget.dialog.ProgressFragmentDialog;
import uk.org.pelvemex.dental.widget.dialog.ShareDialog;

/**
 * Certificate years, a year's certificates, details, viewing, sharing and printing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificatesTest extends AppTestBase {

    /**
     * Set by userWithCertificates; logId uses it to look up that user's logs.
     */
    private String email;
    /**
     * The red JPEG uploaded for Crowns, kept so the bytes that reach the printer can be compared
     * one for one.
     */
    private byte[] jpeg;

    /**
     * A 30×20 bitmap of one colour, compressed at quality 90. The width 30 is what the image
     * viewer's drawable must report later.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private long logId(String title) throws Exception {
        // The first log with the title wins, and its Id forms the certificate paths. An absent
        // title fails with the title as the message.
        for (JSONObject log : server.getLogs(email)) {
            if (log.getString("Title").equals(title)) {
                return log.getLong("Id");
            }
        }
        throw new AssertionError(title);
    }

    /** A user with certificates for "Crowns" (2025) and "Implants" (2024), and "Bridges" without. */
    private void userWithCertificates() throws Exception {
        // Crowns and Bridges fall in 2025 and Implants in 2024, which gives two years. Bridges
        // gets no certificate, so each year lists exactly one.
        email = loggedInUser();
        addLog(email, "secret1", "Title", "Crowns", "Date", "10/03/2025", "Topic", "Orthodontics",
                "SubTopic", "Aligners", "Notes", "Well run");
        addLog(email, "secret1", "Title", "Bridges", "Date", "11/04/2025", "Topic", "Orthodontics");
        addLog(email, "secret1", "Title", "Implants", "Date", "01/05/2024", "Topic", "Radiography");
        // One cookie serves both uploads; addLog logs in separately for each log.
        String cookie = cookie(email, "secret1");
        jpeg = jpeg(Color.RED);
        putFile("/CPDLogCertificate/" + logId("Crowns"), cookie, "image/jpeg", jpeg);
        putFile("/CPDLogCertificate/" + logId("Implants"), cookie, "image/jpeg", jpeg(Color.BLUE));
    }

    private GridView grid(final int count) throws Exception {
        // The count must match exactly, and the wait goes on while the adapter holds more or fewer
        // items.
        waitFor(() -> view(R.id.grid).getVisibility() == View.VISIBLE
                && ((GridView) view(R.id.grid)).getAdapter().getCount() == count);
        return (GridView) view(R.id.grid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void share(GridView grid, int position, int item) throws Exception {
        View row = grid.getAdapter().getView(position, null, grid);
        ViewGroup container = (ViewGroup) row.findViewById(R.id.container);
        // The row's menu control is the container's last child. Clicking it shows a PopupMenu, and
        // the chosen item is then delivered straight to the menu's listener.
        container.getChildAt(container.getChildCount() - 1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private Intent nextIntent(final String action) throws Exception {
        // Only the head of the started-activity queue is checked. An intent with another action
        // there is never skipped, so calls must follow the order in which the app starts intents.
        waitFor(() -> {
            Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
            return next != null && action.equals(next.getAction());
        });
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Taps the laid-out row at the position by touch, as a finger would. */
    private void tap(GridView grid, int position) throws Exception {
        // A row can be hit only once it is laid out with a width; the touch lands at its centre.
        waitFor(() -> grid.getChildCount() > position && grid.getChildAt(position).getWidth() > 0);
        View row = grid.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Down and up 50 ms apart make a tap. Moving the main looper a second ahead lets the click
        // that the grid posts after the touch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private void openYear(int position, int certificates) throws Exception {
        homeTile(2);
        // Expects the two years of userWithCertificates: position 0 is 2025 and 1 is 2024, as
        // years are shown newest first.
        GridView years = grid(2);
        years.performItemClick(null, position, position);
        idle();
        assertTrue(activity.getActiveFragment() instanceof CPDCertificateList);
        grid(certificates);
    }

    private void openDetails() throws Exception {
        // Year 2025 holds only Crowns, so the certificate opened here is always Crowns.
        openYear(0, 1);
        ((GridView) view(R.id.grid)).performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.getActiveFragment() instanceof CertificateDetailsFragment);
        waitFor(() -> ((TextView) view(R.id.moduleTitleText)).getText().toString().equals("Crowns"));
    }

    private DialogFragment shareDialog() throws Exception {
        click(R.id.shareButton);
        return waitForDialog(ShareDialog.class.getName());
    }

    @Test
    public void yearsNewestFirstShareThenOpen() throws Exception {
        userWithCertificates();
        homeTile(2);
        GridView years = grid(2);
        // 2025 comes first, although the 2024 log was added last.
        assertEquals("CPD certificates 2025", text(years.getAdapter().getView(0, null, years), R.id.certificate_list_item_title));
        assertEquals("CPD certificates 2024", text(years.getAdapter().getView(1, null, years), R.id.certificate_list_item_title));

        share(years, 0, R.id.sendEmail);
        Intent mail = nextIntent(Intent.ACTION_SEND);
        // Sharing a year by e-mail sends a link to the user's certificate folder; by SMS, the link
        // ends with the year.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("My CPD certificates for 2025: "
                + server.getBaseUrl() + "/UserCertificates/Folder/"));
        share(years, 1, R.id.sms);
        Intent sms = nextIntent(Intent.ACTION_VIEW);
        assertTrue(sms.getStringExtra("sms_body").endsWith("/2024"));

        // The year is opened by a touch tap rather than by performItemClick.
        tap(years, 0);
        GridView certificates = grid(1);
        View row = certificates.getAdapter().getView(0, null, certificates);
        // A certificate row shows the log's Topic as title and its SubTopic as subtitle.
        assertEquals("Orthodontics", text(row, R.id.certificate_list_item_title));
        assertEquals("Aligners", text(row, R.id.certificate_list_item_subtitle));
    }

    @Test
    public void onlyCertificatesOfTheLoadedLogsAreListed() throws Exception {
        userWithCertificates();
        homeTile(2);
        GridView years = grid(2);
        // Veneers is added after the years were loaded.
        addLog(email, "secret1", "Title", "Veneers", "Date", "12/12/2025");
        putFile("/CPDLogCertificate/" + logId("Veneers"), cookie(email, "secret1"), "image/jpeg", jpeg);
        years.performItemClick(null, 0, 0);
        idle();
        // The 2025 list still shows only Crowns, because certificates come from the logs loaded
        // before Veneers was added.
        GridView certificates = grid(1);
        assertEquals("Orthodontics", text(certificates.getAdapter().getView(0, null, certificates),
                R.id.certificate_list_item_title));
    }

    @Test
    public void shareFromTheListAttachesTheFetchedImage() throws Exception {
        userWithCertificates();
        // Year 2024 holds only Implants.
        openYear(1, 1);
        GridView grid = (GridView) view(R.id.grid);
        share(grid, 0, R.id.sendEmail);
        Intent mail = nextIntent(Intent.ACTION_SEND);
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The e-mail carries the certificate image as a file the app fetched, which must not be
        // empty.
        assertTrue(attached.length() > 0);
        share(grid, 0, R.id.sms);
        assertTrue(nextIntent(Intent.ACTION_VIEW).getStringExtra("sms_body")
                .endsWith("/CertificateFiles/" + logId("Implants")));
    }

    @Test
    public void detailsViewAndShare() throws Exception {
        userWithCertificates();
        openDetails();
        // The provider name comes from the server's user data, while notes and topic come from the
        // Crowns log.
        assertEquals("Alice M Jones", ((TextView) view(R.id.providerText)).getText().toString());
        assertEquals("Well run", ((TextView) view(R.id.certificateNotes)).getText().toString());
        assertEquals("Orthodontics", ((TextView) view(R.id.moduleTitle)).getText().toString());

        click(R.id.viewButton);
        waitFor(() -> activity.getActiveFragment() instanceof TouchImageViewFragment);
        ImageView image = (ImageView) ((FrameLayout) view(R.id.touchImageContainer)).getChildAt(0);
        // The shown image is 30 pixels wide, the width of the uploaded JPEG.
        assertEquals(30, image.getDrawable().getIntrinsicWidth());
        // Pops the viewer to get back to the details screen for the share dialog.
        activity.getFragmentManager().popBackStackImmediate();

        // Positive sends the certificate's file link by SMS.
        press(shareDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(nextIntent(Intent.ACTION_VIEW).getStringExtra("sms_body")
                .endsWith("/CertificateFiles/" + logId("Crowns")));
        // Negative sends an e-mail with the fetched image attached.
        press(shareDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent mail = nextIntent(Intent.ACTION_SEND);
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void okOnAMessageKeepsTheDetails() throws Exception {
        userWithCertificates();
        openDetails();
        // The certificate is deleted on the server after the details are shown, so View gets the
        // server's no-certificate message.
        send("DELETE", "/CPDLogCertificate/" + logId("Crowns"), cookie(email, "secret1"));
        click(R.id.viewButton);
        assertEquals("This CPD log has no certificate", messageOf(waitForDialog(MessageDialog.class.getName())));
        pressOk(MessageDialog.class.getName());
        assertTrue(activity.getActiveFragment() instanceof CertificateDetailsFragment);
    }

    @Test
    public void pdfCertificateGoesToAPdfViewer() throws Exception {
        userWithCertificates();
        // Re-uploading with a PDF content type makes View hand a .pdf file to a PDF viewer instead
        // of the image viewer.
        putFile("/CPDLogCertificate/" + logId("Crowns"), cookie(email, "secret1"), "application/pdf",
                "%PDF-1.4 certificate".getBytes("UTF-8"));
        openDetails();
        click(R.id.viewButton);
        Intent view = nextIntent(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        assertTrue(new File(view.getData().getPath()).getName().endsWith(".pdf"));
    }

    /**
     * Adds a com.google account to the shadow AccountManager, with a token already stored for
     * "cloudprint".
     */
    private Account googleAccount(String name, String token) {
        AccountManager accounts = AccountManager.get(activity);
        Account account = new Account(name, "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "cloudprint", token);
        return account;
    }

    /** Prints the shown certificate on the printer at the position; returns what reached it. */
    private DentalServer.PrintJob printOn(int printer) throws Exception {
        waitFor(() -> findList(R.string.choose_printer) != null);
        // Counting jobs first lets the new job be picked by index; both the job and the printed
        // message are awaited before returning it.
        int before = server.getPrintJobs().size();
        ((AlertDialog) findList(R.string.choose_printer).getDialog()).getListView().performItemClick(null, printer, printer);
        waitFor(() -> server.getPrintJobs().size() == before + 1);
        waitFor(() -> activity.getString(R.string.document_printed).equals(printedMessage()));
        return server.getPrintJobs().get(before);
    }

    @Test
    public void printChoosesAccountAndPrinter() throws Exception {
        userWithCertificates();
        googleAccount("first@gmail.com", "token-1");
        googleAccount("second@gmail.com", "token-2");
        openDetails();

        press(shareDialog(), DialogInterface.BUTTON_NEUTRAL);
        // With two accounts, a chooser list appears under the tag "CertificateDetailsFragment";
        // position 1 picks the second account.
        DialogFragment chooseAccount = waitForDialog("CertificateDetailsFragment");
        ((AlertDialog) chooseAccount.getDialog()).getListView().performItemClick(null, 1, 1);
        DentalServer.PrintJob job = printOn(1);
        // Printer position 1 is "printer-2", and the JPEG reaches it byte for byte as uploaded.
        assertEquals("printer-2", job.printerId);
        assertEquals("image/jpeg", job.contentType);
        assertArrayEquals(jpeg, job.content);
    }

    @Test
    public void printWithOneAccountLogsInDirectly() throws Exception {
        userWithCertificates();
        openDetails();
        press(shareDialog(), DialogInterface.BUTTON_NEUTRAL);
        // With no Google account, printing stops at the print-auth error message.
        waitFor(() -> activity.getString(R.string.print_auth_error).equals(printedMessage()));
        press(shownMessage(), DialogInterface.BUTTON_POSITIVE);

        googleAccount("only@gmail.com", "token-3");
        press(shareDialog(), DialogInterface.BUTTON_NEUTRAL);
        // With one account there is no chooser; the printer list opens directly, and position 0 is
        // "printer-1".
        assertEquals("printer-1", printOn(0).printerId);
        press(shownMessage(), DialogInterface.BUTTON_POSITIVE);

        // The service goes away before the document is sent: the progress closes with the error.
        press(shareDialog(), DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> findList(R.string.choose_printer) != null);
        // The port is kept so the server comes back on the same base URL. finally restarts it even
        // if the wait fails.
        int port = server.getPort();
        // Stopping after the printer list is shown makes the document's send fail.
        server.stop();
        try {
            ((AlertDialog) findList(R.string.choose_printer).getDialog()).getListView().performItemClick(null, 0, 0);
            waitFor(() -> activity.getString(R.string.document_printing_error).equals(printedMessage())
                    && activity.getFragmentManager().findFragmentByTag(ProgressFragmentDialog.TAG) == null);
        } finally {
            server.start(port);
        }
    }

    /**
     * Picks the ListFragmentDialog whose "title" argument is the given string id and whose Dialog
     * exists; null while none is shown.
     */
    private DialogFragment findList(int title) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ListFragmentDialog && f.getArguments().getInt("title") == title
                    && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the first MessageDialog with a Dialog, in the fragment manager's order, or null.
     */
    private DialogFragment shownMessage() {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof MessageDialog && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Gives null when no message is shown, so the waits built on it keep polling.
     */
    private String printedMessage() {
        DialogFragment shown = shownMessage();
        return shown == null ? null : String.valueOf(messageOf(shown));
    }
}
