/*
 * Checks the network layer under Robolectric without any screens. It covers how
 * PreferenceCookieStore lays out cookies in SharedPreferences, which results
 * DentalDabataseSaveStrategy keeps after a load for each request code, and which JSON shapes
 * DentalParser turns into objects, errors or null. The last test sends a real GET through an API
 * subclass to the stub server that AppHost starts. It then runs the main looper until the success
 * callback reports back.
 */
package uk.org.pelvemex.dental.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.caldavik.network.api.API;
import com.caldavik.network.api.APICallbackListener;
import com.caldavik.network.api.APIParseException;
import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ErrorMessageException;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.PreferenceCookieStore;
import com.caldavik.network.api.core.ListResult;
import com.caldavik.network.api.core.StringResult;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import uk.org.pelvemex.dental.network.model.PdfFileAddressResult;
import uk.org.pelvemex.dental.network.model.archive.ArchiveResult;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.utils.LectureScanCompleteListener;
import uk.org.pelvemex.dental.utils.Utils;

/**
 * The rules the account screens rest on: the cookie store's slots and expiry, what the save strategy
 * keeps or removes per request code, and the parser's error and array branches.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * Domain and path match the loopback host the stub server runs on. A null expiry gives a
     * cookie with no expiry date.
     */
    private static BasicClientCookie cookie(String name, String value, Date expiry) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        cookie.setExpiryDate(expiry);
        return cookie;
    }

    @Test
    public void cookieStoreReusesTheSlotOfANameAndKeepsExpiry() {
        PreferenceCookieStore store = new PreferenceCookieStore(RuntimeEnvironment.getApplication());
        // Mode 0 is Context.MODE_PRIVATE. The test opens the same "cookies" file the store writes,
        // so it can check the slot count directly.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("cookies", 0);
        Date expiry = new Date(System.currentTimeMillis() + 60000);
        store.addCookie(cookie("session", "one", expiry));
        store.addCookie(cookie("lang", "en", null));
        // A second cookie named "session" replaces the value in slot cookies.0 instead of taking a
        // new slot. The count stays 2: session in slot 0, lang in slot 1.
        store.addCookie(cookie("session", "two", expiry));
        assertEquals(2, pref.getInt("cookies.count", 0));
        assertEquals("cookies.0", store.findCookieKeyByName("session"));

        List<Cookie> cookies = store.getCookies();
        // getCookies returns cookies in slot order, and the replaced cookie keeps its domain and
        // the exact expiry it was given.
        assertEquals("two", cookies.get(0).getValue());
        assertEquals("127.0.0.1", cookies.get(0).getDomain());
        assertEquals(expiry, cookies.get(0).getExpiryDate());
        // One millisecond past the stored expiry counts as expired, which shows the expiry
        // survives the round trip through preferences.
        assertTrue(cookies.get(0).isExpired(new Date(expiry.getTime() + 1)));
        assertNull(cookies.get(1).getExpiryDate());

        // After clear the slot numbering starts over, so the next cookie takes cookies.0 whatever
        // its name.
        store.clear();
        assertTrue(store.getCookies().isEmpty());
        store.addCookie(cookie("lang", "fr", null));
        assertEquals("cookies.0", store.findCookieKeyByName("lang"));
    }

    @Test
    public void saveStrategyKeepsOrRemovesByRequestCode() {
        DentalDabataseSaveStrategy strategy = new DentalDabataseSaveStrategy();
        ListResult logs = new ListResult();
        // CPD log lists stay through any number of loads and leave only through deleteResults, so
        // two loads return the same object.
        DataStoreKey logsKey = strategy.save(DentalAPI.CPD_LOG_RECORDS_REQUEST, logs);
        assertSame(logs, strategy.load(logsKey));
        assertSame(logs, strategy.load(logsKey));
        strategy.deleteResults(logsKey);
        assertNull(strategy.load(logsKey));

        // Results for these request codes are handed out once: the first load returns the saved
        // object, and the second returns null.
        for (int once : new int[]{DentalAPI.GET_TOPICS_REQUEST, DentalAPI.GET_TERMS,
                DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST, DentalAPI.QR_CODE_REQUEST}) {
            ListResult result = new ListResult();
            DataStoreKey key = strategy.save(once, result);
            assertSame(result, strategy.load(key));
            assertNull(strategy.load(key));
        }

        // A sign-up reply keeps its message string for the screen to read.
        DataStoreKey message = strategy.save(DentalAPI.SIGN_UP_REQUEST, new StringResult("sent"));
        assertEquals("sent", strategy.load(message).getValue());
        // A login result is not stored at all: the key holds no key value, and loading it gives
        // null.
        DataStoreKey login = strategy.save(DentalAPI.LOGIN_REQUEST, new StringResult("x"));
        assertNull(login.getKey());
        assertNull(strategy.load(login));
    }

    @Test
    public void parserErrorAndArrayBranches() throws Exception {
        DentalParser parser = new DentalParser();
        try {
            // A JSON object with errorMessage in reply to a login becomes an ErrorMessageException
            // carrying the server's text.
            parser.parse(DentalAPI.LOGIN_REQUEST, "{\"errorMessage\":\"No such user\"}", "application/json");
            fail();
        } catch (ErrorMessageException e) {
            assertEquals("No such user", e.getMessage());
        }
        try {
            // For the log list request, an errorMessage object is not turned into
            // ErrorMessageException. The parser throws APIParseException with a cause set instead.
            parser.parse(DentalAPI.CPD_LOG_RECORDS_REQUEST, "{\"errorMessage\":\"x\"}", "application/json");
            fail();
        } catch (APIParseException e) {
            assertTrue(e.getCause() != null);
        }

        // Each array element becomes a CPDLog read from its own keys: Id 7 and IsCore true on the
        // first element, Minutes 30 on the second.
        ParseResult logs = parser.parse(DentalAPI.CPD_LOG_RECORDS_REQUEST,
                "[{\"Id\":7,\"Title\":\"A\",\"IsCore\":true},{\"Id\":8,\"Minutes\":30}]", "application/json");
        List<?> list = (List<?>) logs.getValue();
        assertEquals(7, ((CPDLog) list.get(0)).getId());
        assertTrue(((CPDLog) list.get(0)).isCore());
        assertEquals(30, ((CPDLog) list.get(1)).getMinutes());

        // For terms, the reply body itself (here a file path) becomes the file name of a
        // PdfFileAddressResult.
        ParseResult terms = parser.parse(DentalAPI.GET_TERMS, "/files/1.html", "text/html");
        assertEquals("/files/1.html", ((PdfFileAddressResult) terms).getFileName());
        try {
            // The certificate preview request turns errorMessage into ErrorMessageException, as
            // the login request does.
            parser.parse(DentalAPI.GET_CERTIFICATE_PREVIEW, "{\"errorMessage\":\"No certificate\"}", "application/json");
            fail();
        } catch (ErrorMessageException e) {
            assertEquals("No certificate", e.getMessage());
        }
    }

    @Test
    public void archiveLeavesOutModulesAndQrReplyHasTwoShapes() throws Exception {
        DentalParser parser = new DentalParser();
        String lecture = "{\"isModule\":false,\"archiveItem\":{\"Id\":5,\"Title\":\"T\",\"Topic\":\"A\",\"SubTopic\":\"B\"}}";
        // Of three entries, only the first survives. The second is a module and the third has no
        // archiveItem, so the list has size 1.
        List<?> archive = (List<?>) parser.parse(DentalAPI.ARCHIVE_REQUEST, "[" + lecture
                + ",{\"isModule\":true,\"archiveItem\":{\"Id\":6}},{\"isModule\":false}]", "application/json").getValue();
        assertEquals(1, archive.size());
        ArchiveResult item = (ArchiveResult) archive.get(0);
        assertEquals(5, item.getItem().getId());
        // SubTopic arrives as the single string "B" and is read back as a list whose first element
        // is "B".
        assertEquals("B", item.getItem().getSubTopic().get(0));

        final int[] scans = new int[1];
        // Counts each call of the listener, so the test can tell which QR reply shapes fire it.
        Utils.setLectureScanCompleteListener(new LectureScanCompleteListener() {
            @Override
            public void isScanComplete() {
                scans[0]++;
            }
        });
        // With IsCpdLogRecord true, the reply becomes the CPDLog itself and the listener is not
        // called.
        ParseResult log = parser.parse(DentalAPI.QR_CODE_REQUEST,
                "{\"IsCpdLogRecord\":true,\"CpdLogRecord\":{\"Id\":9,\"IsSystemRecord\":true}}", "application/json");
        assertTrue(((CPDLog) log).isSystemRecord());
        assertEquals(0, scans[0]);
        // A lecture reply gives the list of lectures and fires the listener once.
        ParseResult lectures = parser.parse(DentalAPI.QR_CODE_REQUEST,
                "{\"IsCpdLogRecord\":false,\"Lecture\":[" + lecture + "]}", "application/json");
        assertEquals(1, ((List<?>) lectures.getValue()).size());
        assertEquals(1, scans[0]);
        // A reply with neither a log nor lectures gives null, yet it still fires the listener,
        // taking the count to 2.
        assertNull(parser.parse(DentalAPI.QR_CODE_REQUEST, "{\"IsCpdLogRecord\":false}", "application/json"));
        assertEquals(2, scans[0]);
    }

    @Test
    public void apiWithoutAParserStillReportsAnAcceptedReply() throws Exception {
        // AppHost.server starts the stub server on first use and returns the same one afterwards,
        // so this test needs nothing from AppTestBase.
        final String url = AppHost.server().getBaseUrl() + "/Topics";
        final int[] succeeded = {0};
        final APICallbackListener listener = new APICallbackListener() {
            public void onConnectionError(int requestCode, IOException ex) {
            }

            public void onFail(int requestCode, APIParseException ex) {
            }

            public void onSuccess(int requestCode, DataStoreKey key) {
                succeeded[0] = requestCode;
            }

            public void onBadResponceCode(int requestCode, int errCode) {
            }
        };
        // executeGetMethod is called from an instance initializer of an anonymous API subclass, so
        // the request starts as soon as the object is constructed.
        new API(listener, RuntimeEnvironment.getApplication()) {
            {
                executeGetMethod(7, url, null);
            }
        };
        // Request code 7 comes back in onSuccess, so the wait ends only on that call. The other
        // callbacks do nothing, so a failure shows up as AppHost's timeout after 15 seconds.
        AppHost.waitFor(() -> succeeded[0] == 7);
    }
}
