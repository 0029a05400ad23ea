/*
 * Runs the cloud print library against the test server under Robolectric with native graphics, so
 * bitmaps are really encoded and decoded. The first test walks through a whole print: a token for
 * an account, a search, printing one bitmap, finding the job on the server and in the job list,
 * then deleting it twice. The second test feeds the parsers hand-written replies to fix which
 * fields each one demands.
 */
package com.caldavik.android.cloudprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldavik.android.cloudprint.auth.AuthManager;
import com.caldavik.android.cloudprint.http.CloudMultipartRequest;
import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.URLResolver;
import com.caldavik.android.cloudprint.http.cloudprint.CloudManager;
import com.caldavik.android.cloudprint.http.cloudprint.DocumentBitmap;
import com.caldavik.android.cloudprint.http.cloudprint.Job;
import com.caldavik.android.cloudprint.http.cloudprint.Printer;
import com.caldavik.android.cloudprint.http.cloudprint.parser.JobsParser;
import com.caldavik.android.cloudprint.http.cloudprint.parser.SearchParser;
import com.caldavik.android.cloudprint.http.cloudprint.parser.SuccessParser;

import host.DentalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import uk.org.pelvemex.dental.AppTestBase;

/**
 * The cloud print library against the print stand-in, and the parsers' required fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPrintTest extends AppTestBase {

    /**
     * Scans the server's recorded jobs by title and returns the first match, or null; the null
     * result is how a deletion is checked.
     */
    private DentalServer.PrintJob serverJob(String title) {
        for (DentalServer.PrintJob job : server.getPrintJobs()) {
            if (job.title.equals(title)) {
                return job;
            }
        }
        return null;
    }

    @Test
    public void bitmapPrintsAndJobsAreListedAndDeleted() throws Exception {
        AccountManager accounts = AccountManager.get(activity);
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "cloudprint", "token-1");
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to hand the token out.
        final String[] token = new String[1];
        AuthManager.getInstance().login(activity, new AuthManager.AuthCallback() {
            @Override
            public void authError(Exception e) {
                fail(e.toString());
            }

            @Override
            public void authSuccess(String authToken) {
                token[0] = authToken;
            }
        }, account);
        // The callback may run later, so the test waits until the token is filled in before it
        // sends any request.
        waitFor(() -> token[0] != null);

        CloudMultipartRequest search = new CloudMultipartRequest(URLResolver.getActionURL(URLResolver.ACTION_SEARCH));
        // The query holds a space and an ampersand inside one value; the test checks only that the
        // request returns status 200.
        search.addParameter("q", "Reception printer & co");
        assertEquals(200, search.execute(new SearchParser()));

        CloudManager cloud = CloudManager.getInstance();
        // Takes the first printer in the list; its display name is checked next.
        Printer printer = cloud.getPrinterList(true).get(0);
        assertEquals("Reception printer", printer.getDisplayName());
        // 12 by 8 pixels, so the decoded width below can only be 12 if the server received this
        // image.
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        DocumentBitmap document = DocumentBitmap.createDocument("Badge", activity.getCacheDir(), bitmap);
        assertTrue(cloud.printDocument(document, printer));
        // Frees the document once printed; after this only the server's copy is checked.
        document.recycle();
        DentalServer.PrintJob printed = serverJob("Badge");
        // The bitmap document must arrive as PNG, addressed to the printer the search found.
        assertEquals("image/png", printed.contentType);
        assertEquals("printer-1", printed.printerId);
        assertEquals(12, BitmapFactory.decodeByteArray(printed.content, 0, printed.content.length).getWidth());

        Job job = null;
        // The loop has no break, so if several jobs matched, the last would be kept; job stays
        // null if none matches.
        for (Job j : cloud.getJobs()) {
            if (j.getId().equals(printed.id)) {
                job = j;
            }
        }
        // The first delete succeeds and removes the job from the server; the second finds nothing
        // to delete and returns false.
        assertTrue(cloud.deleteJob(job));
        assertNull(serverJob("Badge"));
        assertFalse(cloud.deleteJob(job));
    }

    @Test
    public void parsersNeedTheirRequiredFields() throws Exception {
        SearchParser search = new SearchParser();
        // A printer with an id, a proxy and tags parses.
        search.parse("{\"success\":true,\"printers\":[{\"id\":\"p\",\"proxy\":\"x\",\"tags\":[\"a\"]}]}");
        assertEquals("x", search.getResult().get(0).getProxy());
        // The same parser, reused on an entry without tags, still parses, so tags are optional.
        search.parse("{\"success\":true,\"printers\":[{\"id\":\"p\",\"proxy\":\"x\"}]}");
        assertEquals("p", search.getResult().get(0).getId());
        JobsParser jobs = new JobsParser();
        // A job with an id, a printer id, a title and a content type but no tags parses.
        jobs.parse("{\"success\":true,\"jobs\":[{\"id\":\"j\",\"printerid\":\"p\",\"title\":\"t\",\"contentType\":\"a\"}]}");
        assertEquals("j", jobs.getResult().get(0).getId());
        // Tags present but no proxy: the search parser must throw.
        expectParserException(new SearchParser(), "{\"success\":true,\"printers\":[{\"id\":\"p\",\"tags\":[]}]}");
        // A job without a title must throw, even with tags present.
        expectParserException(new JobsParser(),
                "{\"success\":true,\"jobs\":[{\"id\":\"j\",\"printerid\":\"p\",\"contentType\":\"a\",\"tags\":[]}]}");

        SuccessParser refused = new SuccessParser();
        // A refusal that carries a message parses into a failure holding that message.
        refused.parse("{\"success\":false,\"message\":\"Printer offline\"}");
        assertFalse(refused.isSuccess());
        assertEquals("Printer offline", refused.getErrorMessage());
        // A refusal without a message is itself a parse error, while a success needs nothing
        // beyond the flag.
        expectParserException(new SuccessParser(), "{\"success\":false}");
        SuccessParser done = new SuccessParser();
        done.parse("{\"success\":true}");
        assertTrue(done.isSuccess());
    }

    private static void expectParserException(com.caldavik.android.cloudprint.http.ResponceParcer parser, String reply) {
        try {
            parser.parse(reply);
            // fail throws an AssertionError, which the catch below does not take, so a parse that
            // succeeds fails the test with the reply as its message.
            fail(reply);
        } catch (ParserException expected) {
        }
    }
}
