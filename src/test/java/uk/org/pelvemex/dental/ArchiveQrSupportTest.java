/*
 * Covers the lecture archive, QR scanning and the Support screens. scan turns a text into a QR
 * image with ZXing and hands it to QRScannerFragment as a raw preview frame, so codes reach the
 * app by the same path as camera input. The archive helpers read each list level by building row
 * views from the adapter, and click rows by their topic text. Whatever the app starts outside
 * itself, such as browser, PDF, mail or store intents, is read from Robolectric's record of
 * started activities.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.org.pelvemex.dental.fragments.ContactSupportFragment;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.QRScannerFragment;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;

/**
 * The lecture archive and its PDFs, QR scans, and the support screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveQrSupportTest extends AppTestBase {

    private List<String> rows() throws Exception {
        // Waits for the list to be shown before reading it.
        waitFor(() -> view(R.id.archiveList).getVisibility() == View.VISIBLE);
        ListView list = (ListView) view(R.id.archiveList);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with the adapter's getView and a null convertView, so this reads
            // what the adapter binds, not what the ListView has laid out.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.topicName)).getText().toString());
        }
        return rows;
    }

    private void open(String row) throws Exception {
        // The row must be listed: indexOf gives -1 otherwise, and the click goes to position -1.
        int position = rows().indexOf(row);
        ((ListView) view(R.id.archiveList)).performItemClick(null, position, position);
        idle();
    }

    private View location(String title) throws Exception {
        ListView list = (ListView) view(R.id.archiveList);
        return list.getAdapter().getView(rows().indexOf(title), null, list).findViewById(R.id.locationName);
    }

    private Intent nextIntent() throws Exception {
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // peek only waits. getNextStartedActivity removes the intent, so the next call sees the
        // one started after it.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Shows a QR code to the scanner, as the camera's preview would, and waits for it to leave. */
    private void scan(String text) throws Exception {
        homeTile(0);
        QRScannerFragment scanner = (QRScannerFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // The matrix is 240 by 240 modules-to-pixels, matching the frame size passed to
        // onPreviewFrame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // One byte per pixel in row-major order at y * 240 + x, like the brightness plane
                // of a camera preview. Set modules become 0 (dark) and the rest 255.
                frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        assertTrue(scanner.onPreviewFrame(frame, 240, 240));
        idle();
        assertEquals(activity.getString(R.string.scan_complete_dialog_title), ShadowToast.getTextOfLatestToast());
        // A successful scan shows the scan-complete toast and returns to HomeFragment, which the
        // next scan's homeTile(0) relies on.
        assertTrue(activity.getActiveFragment() instanceof HomeFragment);
    }

    @Test
    public void archiveLevelsLocationsAndLecturePdf() throws Exception {
        loggedInUser();
        for (String lecture : new String[]{"LECTURE-501", "LECTURE-502"}) {
            scan(lecture);
            // Each lecture code opens a MessageDialog, which is dismissed before the next scan.
            pressOk(MessageDialog.class.getName());
        }
        // Home tile 4 opens the archive. Only the scanned lectures are expected there, under one
        // topic.
        homeTile(4);
        assertEquals(Arrays.asList("Medical emergencies"), rows());
        open("Medical emergencies");
        List<String> subTopics = rows();
        assertEquals(2, subTopics.size());
        assertTrue(subTopics.contains("Anaphylaxis"));
        open("Basic life support");
        assertEquals("Managing a collapse in the surgery", rows().get(0));

        // A location holding a web address opens a browser on it with ACTION_VIEW.
        location("Managing a collapse in the surgery").performClick();
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.service.example/lectures/501", browser.getDataString());

        // With replies arriving before the send returns, this checks that the PDF still opens and
        // that the list is enabled again afterwards.
        replyBeforeSendReturns();
        open("Managing a collapse in the surgery");
        Intent pdf = nextIntent();
        assertTrue(view(R.id.archiveList).isEnabled());
        assertEquals("application/pdf", pdf.getType());
        // ISO-8859-1 maps every byte to one char, so binary PDF content decodes without loss. "(…)
        // Tj" is PDF's text-showing operator, with the lecture title as its operand.
        String content = new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("(Managing a collapse in the surgery) Tj"));

        // back returns from this sub-topic's list to the topic's list, so Anaphylaxis can be
        // opened.
        back();
        open("Anaphylaxis");
        // A location without a web address shows its text as a toast instead of starting an
        // activity.
        location("Adrenaline doses").performClick();
        idle();
        assertEquals("Room 4, Dental Hospital", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lectureCodeShowsScanCompleteAndAttendanceCodeAddsALog() throws Exception {
        String email = loggedInUser();
        scan("LECTURE-502");
        assertEquals(activity.getString(R.string.qr_code_succsses_result),
                messageOf(waitForDialog(MessageDialog.class.getName())));
        pressOk(MessageDialog.class.getName());
        // A lecture code only confirms the scan; no CPD log is created on the server.
        assertTrue(server.getLogs(email).isEmpty());

        scan("ATTEND-2001");
        // An attendance code makes the app create a log on the server. The CPD log list on home
        // tile 1 then shows it with the event's title.
        waitFor(() -> server.getLogs(email).size() == 1);
        homeTile(1);
        waitFor(() -> ((ListView) view(R.id.cpdLogList)).getAdapter().getCount() == 1);
        ListView list = (ListView) view(R.id.cpdLogList);
        assertEquals("Regional radiography day",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.topicName)).getText().toString());
    }

    @Test
    public void supportVideoMailPagesAndStore() throws Exception {
        drawer(1);
        // Drawer position 1 opens the support screen, whose video plays the support URL from
        // resources.
        assertEquals(activity.getString(R.string.support_video_url),
                shadowOf((VideoView) view(R.id.contactSupportVideoView)).getVideoURIString());

        click(R.id.contactSupportBut);
        assertTrue(activity.getActiveFragment() instanceof ContactSupportFragment);
        type(R.id.contactSubjectEditText, "Sync");
        type(R.id.contactMessageEditText, "My logs are missing");
        // The same button id first opened ContactSupportFragment; on that fragment it sends the
        // message.
        click(R.id.contactSupportBut);
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@service.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The typed subject gets the app's fixed support prefix.
        assertEquals("Dental CPD support: Sync", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My logs are missing", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The action bar title is "Support" while the contact form is shown.
        assertEquals("Support", activity.getActionBar().getTitle());

        click(R.id.reportBugBut);
        // Report bug and the illustrated guides load their resource URLs in the WebView; back
        // returns to the support screen between them.
        assertEquals(activity.getString(R.string.report_bug_url), shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        back();
        click(R.id.illustratedGuidesBut);
        assertEquals(activity.getString(R.string.illustrated_guides_url), shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        back();
        click(R.id.sendLoveBut);
        // The last button opens the store page for the app's package.
        assertEquals("market://details?id=uk.org.pelvemex.dental", nextIntent().getDataString());
    }
}
