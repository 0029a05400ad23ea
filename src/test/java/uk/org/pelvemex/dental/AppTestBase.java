/*
 * Base for the app's Robolectric tests. Before each test it takes the server from AppHost and
 * launches MainActivity, keeping the controller so restart can tear the activity down and launch a
 * fresh one. The UI helpers act on views by id and then call idle, and the wait helpers poll
 * through AppHost until a condition on the activity, its fragments or the latest toast holds. A
 * second set of helpers talks HTTP to the server directly, as another client would: send builds a
 * URL-encoded form, posts it and hands back the session cookie that cookie and addLog pass along.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caldavik.network.api.API;

import host.AppHost;
import host.DentalServer;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the host does and drives it as a user would.
 */
public abstract class AppTestBase {

    protected DentalServer server;
    /**
     * controller and activity are always replaced together by startApp and restart. A helper must
     * not keep an older activity across a restart.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = AppHost.server();
        controller = AppHost.launch();
        activity = controller.get();
    }

    protected void restart() throws Exception {
        // The old activity goes through pause, stop and destroy before the new launch, so only
        // what it saved to storage reaches the new one.
        controller.pause().stop().destroy();
        controller = AppHost.launch();
        activity = controller.get();
    }

    /**
     * Has the app's requests wait for their reply before the send returns, as when a fast server
     * answers before the UI thread's next line: the reply's callbacks still run on a pool thread,
     * and a request sent from one gets a thread of its own.
     */
    protected void replyBeforeSendReturns() throws Exception {
        // Swaps the private executor of the current activity's API by reflection. It affects only
        // that API object, so after restart it must be called again.
        Field pool = API.class.getDeclaredField("mExecutorService");
        pool.setAccessible(true);
        // With no core threads and a SynchronousQueue, each task goes straight to an idle or new
        // thread, up to 8 at once. A task submitted from inside a pool task therefore gets its own
        // thread rather than waiting behind its caller.
        pool.set(activity.getApi(), new ThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public Future<?> submit(Runnable task) {
                Future<?> reply = super.submit(task);
                try {
                    // submit blocks until the task ends, so the sender waits for the reply. A task
                    // that throws surfaces as an AssertionError in the submitting thread. Only
                    // submit(Runnable) waits; the executor's other entry points do not.
                    reply.get();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return reply;
            }
        });
    }

    protected void idle() throws Exception {
        // The condition is already true, so this is AppHost.waitFor with nothing to wait for. The
        // UI helpers call it after each action, before anything is asserted.
        AppHost.waitFor(() -> true);
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition);
    }

    /** The device's Back key. */
    protected void back() throws Exception {
        // Delivers only a key-down event straight to the activity, then idles.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) throws Exception {
        // performClick runs the view's click listener directly, with no touch or focus involved.
        view(id).performClick();
        idle();
    }

    /**
     * Doesn't idle: the text is set at once, and the click that usually follows does the idling.
     */
    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void drawer(int position) throws Exception {
        ((ListView) view(R.id.left_drawer)).performItemClick(null, position, position);
        idle();
    }

    protected void homeTile(int position) throws Exception {
        ((GridView) view(R.id.grid)).performItemClick(null, position, position);
        idle();
    }

    protected void waitForToast(final int stringId) throws Exception {
        waitFor(() -> activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    protected DialogFragment waitForDialog(final String tag) throws Exception {
        // Waits until a fragment is added under the tag, then looks it up again to return it. The
        // tests pass a dialog's class name as the tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected CharSequence messageOf(DialogFragment dialog) {
        // Works only for dialogs whose Dialog is an AlertDialog; the message is read from
        // Robolectric's shadow.
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage();
    }

    protected void press(DialogFragment dialog, int button) throws Exception {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    protected void pressOk(String tag) throws Exception {
        // Goes through waitForDialog, so it can be called while the dialog is still being added.
        press(waitForDialog(tag), DialogInterface.BUTTON_POSITIVE);
    }

    protected Fragment settingsTab() {
        return activity.getActiveFragment(R.id.settingsContainer);
    }

    protected static String newEmail() {
        // A UUID's string form starts with 8 hex digits, so each call yields "user", 8 fresh hex
        // digits and the fixed domain.
        return "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Registers an account as another client of the server would. */
    protected String signUp(String password, String gdc) throws Exception {
        String email = newEmail();
        // Registers without a cookie and drops the returned one, so the account is not logged in
        // until logIn or cookie is used.
        post("/Registration/SignUp", null, "login", email, "password", password, "gdcNumber", gdc);
        return email;
    }

    /** Logs in through the app's log-in screen and waits for the user data to arrive. */
    protected void logIn(String email, String password) throws Exception {
        drawer(3);
        type(R.id.emailEditText, email);
        type(R.id.logInPasswordEditText, password);
        click(R.id.loginSignInBut);
        // The store key is set only after the log-in reply has been stored, so once this returns
        // the user data can be loaded.
        waitFor(() -> activity.getUserDataStoreKey() != null);
    }

    protected String loggedInUser() throws Exception {
        // The fixed password "secret1" and GDC "123456" are the values the tests later reuse for
        // cookie, addLog and the log-out screen.
        String email = signUp("secret1", "123456");
        logIn(email, "secret1");
        return email;
    }

    /** A CPD log added on the server for the user, as another device of theirs would. */
    protected void addLog(String email, String password, String... fields) throws Exception {
        // Logs in afresh on each call to get a cookie. fields are form pairs, so "Title", "Crowns"
        // is sent as Title=Crowns.
        post("/CpdLogRecords", cookie(email, password), fields);
    }

    protected String cookie(String email, String password) throws Exception {
        // Returns the session cookie from the log-in reply, or null when the reply sets none; send
        // then adds no Cookie header.
        return post("/Authentication/Login", null, "login", email, "password", password);
    }

    /** Puts a file, as the app's certificate upload does. */
    protected void putFile(String path, String cookie, String type, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        // Opening the input stream sends the request and waits for the reply. HttpURLConnection
        // throws IOException here on an error status, so a refused upload fails the test.
        c.getInputStream().close();
    }

    /** Posts a form; returns the session cookie the reply sets, if any. */
    protected String post(String path, String cookie, String... form) throws Exception {
        return send("POST", path, cookie, form);
    }

    protected String send(String method, String path, String cookie, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // form alternates names and values and must have an even length, or form[i + 1]
            // throws. Only values are URL-encoded: "login", "a@b", "pw", "x y" gives
            // login=a%40b&pw=x+y.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Reading the whole reply completes the exchange before the headers are read; an error
        // status throws here.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            in.transferTo(reply);
            assertNotNull(reply.toString());
        }
        String setCookie = c.getHeaderField("Set-Cookie");
        // Keeps only the name=value part of the first Set-Cookie. For example, "sid=abc; Path=/"
        // gives "sid=abc", which is the form a Cookie header takes.
        return setCookie == null ? null : setCookie.split(";")[0];
    }
}
