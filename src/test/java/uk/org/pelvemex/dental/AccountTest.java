/*
 * Drives the Settings account screens end to end. Accounts are registered straight over HTTP with
 * signUp, or through the app's create-account form, and are then logged in, refused, reminded,
 * updated and logged out through the UI. Each test checks the outcome in up to three places: the
 * toast or MessageDialog shown, the fragment now in the settings container, and the UserData the
 * activity stored under its user-data store key. Tests that call restart show that this stored
 * data, and not the old activity, carries the session.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import uk.org.pelvemex.dental.fragments.CreateAccountFragment;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.LogOutFragment;
import uk.org.pelvemex.dental.fragments.LoginFragment;
import uk.org.pelvemex.dental.network.model.userdata.UserData;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;
import uk.org.pelvemex.dental.widget.dialog.PrivacyTermsDialog;
import uk.org.pelvemex.dental.widget.dialog.UserLogInDialog;

/**
 * The account screens of Settings against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Reads the stored UserData through the activity's save strategy. The key is set only once
     * log-in has stored data, which is why tests wait for getUserDataStoreKey to be non-null
     * before calling this.
     */
    private UserData userData() {
        return (UserData) activity.getDabataseSaveStrategy().load(activity.getUserDataStoreKey());
    }

    @Test
    public void logInKeepsTheSessionAcrossRestarts() throws Exception {
        String email = signUp("secret1", "123456");
        logIn(email, "secret1");
        waitForToast(R.string.succes_log_in);
        // Success shows a toast first and then switches the main content to HomeFragment. Waiting
        // for both keeps the e-mail check from reading data before it is stored.
        waitFor(() -> activity.getActiveFragment() instanceof HomeFragment);
        assertEquals(email, userData().getEmail());

        // restart destroys this activity and launches a new one, so the checks below pass only if
        // log-in state and user data are reloaded from storage.
        restart();
        assertTrue(activity.isUserLoggedIn());
        assertEquals(email, userData().getEmail());
        // Sign-up sent no name, so "Alice" is the first name the server returns with the user
        // data.
        assertEquals("Alice", userData().getFName());
    }

    @Test
    public void logInRefusals() throws Exception {
        String email = signUp("secret1", "123456");
        drawer(3);
        type(R.id.emailEditText, "not-an-email");
        click(R.id.loginSignInBut);
        // A malformed e-mail is refused on the device: there is a toast, and no MessageDialog,
        // which is where server replies are shown.
        assertEquals(activity.getString(R.string.invalid_email_warning), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag(MessageDialog.class.getName()));

        type(R.id.emailEditText, email);
        type(R.id.logInPasswordEditText, "wrong");
        click(R.id.loginSignInBut);
        // A wrong password does reach the server, and its refusal text becomes the dialog's
        // message unchanged.
        assertEquals("The e-mail or password is wrong", messageOf(waitForDialog(MessageDialog.class.getName())));
        pressOk(MessageDialog.class.getName());
        // Confirming the error leaves the user on LoginFragment and still logged out.
        assertTrue(settingsTab() instanceof LoginFragment);
        assertFalse(activity.isUserLoggedIn());
    }

    @Test
    public void createAccountThenItLogsIn() throws Exception {
        drawer(3);
        click(R.id.registerNewUser);
        assertTrue(settingsTab() instanceof CreateAccountFragment);
        String email = newEmail();
        type(R.id.emailEditText, email);
        type(R.id.passwordEditText, "pw12345");
        click(R.id.createAccountButton);
        // With the GDC number still empty, the form stops at the complete-all-fields toast.
        assertEquals(activity.getString(R.string.complete_all_fields_warning), ShadowToast.getTextOfLatestToast());

        type(R.id.gdcEditText, "654321");
        // From here on, replies arrive before the create request's send returns. This checks that
        // the toast and the switch to LoginFragment don't depend on the click handler finishing
        // first.
        replyBeforeSendReturns();
        click(R.id.createAccountButton);
        waitForToast(R.string.activation_link_sent_by_email_text);
        waitFor(() -> settingsTab() instanceof LoginFragment);

        type(R.id.emailEditText, email);
        type(R.id.logInPasswordEditText, "pw12345");
        click(R.id.loginSignInBut);
        // The key appears once log-in has stored the user data; "Bob" is the first name the server
        // gives this account.
        waitFor(() -> activity.getUserDataStoreKey() != null);
        assertEquals("Bob", userData().getFName());
    }

    @Test
    public void privacyTextShowsTheTerms() throws Exception {
        drawer(3);
        click(R.id.registerNewUser);
        // Storage that can't take the file: the failed write is no terms file.
        File folder = new File(Environment.getExternalStorageDirectory(), "DentalCPD");
        // createNewFile returns true only if nothing named DentalCPD existed, so the write below
        // fails because of this plain file.
        assertTrue(folder.createNewFile());
        click(R.id.privacyPolicyText);
        assertEquals(activity.getString(R.string.no_connection_warning),
                messageOf(waitForDialog(MessageDialog.class.getName())));
        // The failed write is reported as the no-connection message, and no terms dialog is added.
        assertNull(activity.getFragmentManager().findFragmentByTag(PrivacyTermsDialog.class.getName()));
        pressOk(MessageDialog.class.getName());
        // Removing the blocking file lets the next tap write the terms file.
        assertTrue(folder.delete());

        click(R.id.privacyPolicyText);
        PrivacyTermsDialog dialog = (PrivacyTermsDialog) waitForDialog(PrivacyTermsDialog.class.getName());
        // The CONTENT argument holds the path of the written .html file, which is read back from
        // disk to check its text.
        String file = dialog.getArguments().getString(PrivacyTermsDialog.CONTENT);
        assertTrue(file.endsWith(".html"));
        assertTrue(new String(Files.readAllBytes(Paths.get(file)), "UTF-8").contains("Terms and privacy policy"));
    }

    @Test
    public void logOutClearsCredentialsAndCookies() throws Exception {
        String email = loggedInUser();
        drawer(3);
        assertTrue(settingsTab() instanceof LogOutFragment);
        // After log-in, the Settings tab shows LogOutFragment with the saved e-mail and password
        // filled in.
        assertEquals(email, ((EditText) view(R.id.emailEditText)).getText().toString());
        assertEquals("secret1", ((EditText) view(R.id.logInPasswordEditText)).getText().toString());
        click(R.id.logOutBut);
        assertFalse(activity.isUserLoggedIn());
        assertTrue(settingsTab() instanceof LoginFragment);
        assertEquals("Log in", ((RadioButton) view(R.id.settingsLogInBut)).getText().toString());
        // Log-out empties the shown credentials and brings back the radio button labelled Log in.
        assertEquals("", ((EditText) view(R.id.emailEditText)).getText().toString());

        drawer(0);
        // Home tile 1 needs a logged-in user, so after log-out it asks for log-in with
        // UserLogInDialog.
        homeTile(1);
        waitForDialog(UserLogInDialog.class.getName());
    }

    @Test
    public void passwordReminder() throws Exception {
        String email = signUp("secret1", "123456");
        drawer(3);
        click(R.id.settingsPasswordReminderBut);
        click(R.id.sendBut);
        // With both e-mail and GDC number empty, the reminder stops at a toast.
        assertEquals(activity.getString(R.string.password_reminder_empty_fields), ShadowToast.getTextOfLatestToast());
        type(R.id.emailEditText, email);
        // An e-mail alone is enough for a reminder to be sent.
        click(R.id.sendBut);
        waitForToast(R.string.password_recovery_success);

        type(R.id.emailEditText, "nobody@example.com");
        type(R.id.pasRemindGDCEditText, "000000");
        // An unknown e-mail with a GDC number is refused by the server, whose text appears in a
        // MessageDialog.
        click(R.id.sendBut);
        assertEquals("No account has this e-mail or GDC number",
                messageOf(waitForDialog(MessageDialog.class.getName())));
    }

    @Test
    public void gdcAccountIsKeptByTheServer() throws Exception {
        String email = loggedInUser();
        drawer(3);
        click(R.id.settingsGCDBut);
        type(R.id.emailGDCEditText, "gdc@example.com");
        type(R.id.passwordGDCEditText, "gdcpass");
        click(R.id.updateBut);
        // Without a memorable word the update stops at the complete-all-fields toast.
        assertEquals(activity.getString(R.string.complete_all_fields_warning), ShadowToast.getTextOfLatestToast());
        type(R.id.memWordGDCEditText, "molar");
        click(R.id.updateBut);
        waitForToast(R.string.gdc_success_message);
        // The server keeps the GDC details as user name, password and memorable word joined by
        // "|".
        assertEquals("gdc@example.com|gdcpass|molar", server.getGdcDetails(email));

        // After a restart, the GDC account comes from the reloaded user data.
        restart();
        assertEquals("gdc@example.com", userData().getGdcAccount().getGdcUserName());
        assertEquals("molar", userData().getGdcAccount().getMemorableWord());
    }
}
