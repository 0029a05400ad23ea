/*
 * Robolectric tests that drive the activity through "find me" on the location note and through
 * attaching and replacing a certificate, then check what the fake server ends up holding.
 * HostGeocoder stands in for Geocoder.getFromLocation and HostMediaProvider answers every
 * MediaStore request, which the before-method registers for each test. Both keep static fields
 * that the tests set before an action and read after it. photo() writes camera-like JPEGs whose
 * pixels are never rotated and carry only an EXIF tag. uploaded() waits for the asynchronous
 * upload and decodes it, so the tests can assert on the final width and height.
 */
package uk.org.pelvemex.dental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import uk.org.pelvemex.dental.fragments.AddCPDLogFragment;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.NoteFragment;
import uk.org.pelvemex.dental.widget.dialog.GetCertificateDialog;
import uk.org.pelvemex.dental.widget.dialog.ReplaceCertificateDialog;

/**
 * "Find me" on the location screen, and attaching or replacing a certificate
 * from the camera or the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CpdLogExtrasTest.HostGeocoder.class)
public class CpdLogExtrasTest extends AppTestBase {

    /** The host's geocoder: what it answers for any position. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Returned unchanged for any position; it stays null until a test sets it, so a test must
         * assign it before a lookup starts.
         */
        static List<Address> addresses;
        /**
         * Never reset, so it keeps counting across tests; a test compares it against a value it
         * read earlier instead of against zero.
         */
        static int asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The call is counted before the answer is returned, so a test can see that a lookup
            // reached the geocoder even when nothing shows its answer.
            asked++;
            return addresses;
        }
    }

    /** The host's media provider: it scans one file at a time and serves it, with no file path. */
    public static class HostMediaProvider extends ContentProvider {
        /**
         * The one file served to every URI: call() sets it from the app's argument, and
         * pickFromGallery sets it directly before returning a pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The camera test reads this after the capture intent starts and writes its photo to
            // this path, so the app must have called this first.
            path = arg;
            Bundle out = new Bundle();
            // Whatever the method or argument, the answer is the same content URI ending in "1"
            // under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the current path read-only, so writes through this descriptor fail;
            // the gallery test then checks that the source bytes are unchanged.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with a DATA column but no rows, so the app cannot get a file path from a
            // query and has to read the image through openFile.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A width x height JPEG with the given EXIF orientation, as a camera writes it. */
    private static void photo(File file, int width, int height, int orientation, int color) throws Exception {
        // The pixels are always width by height; only the EXIF tag written afterwards tells a
        // reader to turn them, so a 40x20 photo tagged ROTATE_90 should come out 20 wide and 40
        // tall.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The compressed JPEG carries no orientation, so the tag is added as a separate step.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        // saveAttributes rewrites the file in place with the new tag.
        exif.saveAttributes();
    }

    private Bitmap uploaded(String email, long logId) throws Exception {
        // The upload finishes after the UI action returns, so this polls until the server holds
        // bytes for that log before it decodes them.
        waitFor(() -> server.getCertificate(email, logId) != null);
        byte[] bytes = server.getCertificate(email, logId);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void returnResult(Intent data) throws Exception {
        // Takes the pending for-result request, which consumes it, and answers it with RESULT_OK;
        // idle() then runs the app's result handling.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    private void pickFromGallery(File image) throws Exception {
        // The positive button of the certificate dialog chooses the gallery; the negative button,
        // used in the camera test, chooses the camera.
        pressPositive(GetCertificateDialog.class.getName());
        // peek leaves the request queued, so returnResult can still take it.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        // Set before the result is delivered, because the app opens the picked URI while it
        // handles that result.
        HostMediaProvider.path = image.getAbsolutePath();
        // The same URI that call() gives out; openFile serves path for any URI.
        returnResult(new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    private void pressPositive(String tag) throws Exception {
        press(waitForDialog(tag), android.content.DialogInterface.BUTTON_POSITIVE);
    }

    private long onlyLogId(String email) throws Exception {
        // Reads the first log's Id, so it is only meaningful when the user has exactly one log.
        return server.getLogs(email).get(0).getLong("Id");
    }

    private void editOnlyLog() throws Exception {
        // Waits until the list is visible with one row before clicking it; clicking row 0 opens
        // that log in the editor.
        waitFor(() -> view(R.id.cpdLogList) != null && view(R.id.cpdLogList).getVisibility() == View.VISIBLE
                && ((ListView) view(R.id.cpdLogList)).getAdapter().getCount() == 1);
        ((ListView) view(R.id.cpdLogList)).performItemClick(null, 0, 0);
        idle();
    }

    @Before
    public void registerHostMediaProvider() {
        // Registered under the MediaStore authority before each test, so the app's MediaStore
        // queries, calls and file opens reach HostMediaProvider.
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void findMeFillsTheAddressOfThePlatformLocation() throws Exception {
        // The permission is granted before logging in, ahead of any request for location updates.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loggedInUser();
        homeTile(3);
        click(R.id.addCpdLocation);
        assertTrue(activity.getActiveFragment() instanceof NoteFragment);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Park Square");
        address.setLocality("Leeds");
        address.setCountryCode("GB");
        // One address, set before the lookup starts because the geocoder answers with whatever is
        // stored when it is asked.
        HostGeocoder.addresses = Collections.singletonList(address);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.find_me));
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(53.8);
        location.setLongitude(-1.55);
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The receiver reports a fix now and then, as a GPS does.
        waitFor(() -> {
            // The fix is sent again on every poll, so a listener registered after an earlier poll
            // still receives one.
            shadowOf(manager).simulateLocation(location);
            // The answer joins address line, locality and country code with ", ": "1 Park Square",
            // "Leeds", "GB".
            return ((EditText) view(R.id.noteField)).getText().toString().equals("1 Park Square, Leeds, GB");
        });
        // The progress bar is hidden once the address is filled in.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());

        // Leaving the screen while a lookup runs: its answer finds no view.
        int asked = HostGeocoder.asked;
        // Starts a second lookup; the count read just above lets the wait below notice when this
        // lookup reaches the geocoder.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.find_me));
        idle();
        // Leaves the note screen before any fix has arrived for the second lookup.
        back();
        waitFor(() -> {
            shadowOf(manager).simulateLocation(location);
            // Stops sending fixes as soon as the geocoder has been asked again.
            return HostGeocoder.asked > asked;
        });
        // Gives an answer still in flight time to be posted; idle() then runs it, and the test
        // only needs no crash and the form still showing.
        Thread.sleep(200);
        idle();
        assertTrue(activity.getActiveFragment() instanceof AddCPDLogFragment);
    }

    @Test
    public void cameraCertificateIsRotatedAndUploadedOnceTheNewLogHasItsId() throws Exception {
        String email = loggedInUser();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "Camera";
        // Without a matching activity the capture intent would not resolve, so a fake camera is
        // registered for ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Makes sure the public pictures directory exists before the capture starts.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        homeTile(3);
        click(R.id.addCpdCertificate);
        // The negative button of the certificate dialog chooses the camera.
        press(waitForDialog(GetCertificateDialog.class.getName()), android.content.DialogInterface.BUTTON_NEGATIVE);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 40x20 red photo tagged ROTATE_90 is written where the app asked the provider to place
        // the capture.
        photo(new File(HostMediaProvider.path), 40, 20, ExifInterface.ORIENTATION_ROTATE_90, Color.RED);
        // The camera result carries no data; the app finds the photo through the file it asked
        // for.
        returnResult(null);
        // Before the save the new log has no id on the server, so nothing exists there yet to
        // attach a certificate to.
        assertTrue(server.getLogs(email).isEmpty());

        click(R.id.saveChangesButton);
        waitFor(() -> activity.getActiveFragment() instanceof HomeFragment);
        // The upload uses the id the server gave the new log.
        Bitmap sent = uploaded(email, onlyLogId(email));
        // The 40x20 photo tagged ROTATE_90 arrives as 10x20: width and height are swapped by the
        // rotation, and each side is half its size.
        assertEquals(10, sent.getWidth());
        assertEquals(20, sent.getHeight());
        JSONObject log = server.getLogs(email).get(0);
        assertTrue(log.getBoolean("isHasCertificate"));
    }

    @Test
    public void galleryCertificateThenReplaceDeletesAndUploadsAnother() throws Exception {
        String email = loggedInUser();
        // The log is created on the server before the screens open, so the list loads it with an
        // Id.
        addLog(email, "secret1", "Title", "Course", "Date", "01/02/2025");
        long id = onlyLogId(email);
        File dir = activity.getExternalCacheDir();
        File first = new File(dir, "first.jpg");
        photo(first, 40, 20, ExifInterface.ORIENTATION_NORMAL, Color.BLUE);

        homeTile(1);
        editOnlyLog();
        click(R.id.addCpdCertificate);
        // The source file's bytes are read before the pick, so the test can later show the upload
        // left them unchanged.
        byte[] original = Files.readAllBytes(first.toPath());
        pickFromGallery(first);
        // A 40x20 photo with normal orientation arrives 20 wide, half its width.
        assertEquals(20, uploaded(email, id).getWidth());
        assertArrayEquals(original, Files.readAllBytes(first.toPath()));

        back();
        editOnlyLog();
        assertTrue(activity.getActiveFragment() instanceof AddCPDLogFragment);
        click(R.id.addCpdCertificate);
        // The current certificate is kept for the final comparison.
        byte[] old = server.getCertificate(email, id);
        pressPositive(ReplaceCertificateDialog.class.getName());
        // Confirming the replace first deletes the certificate on the server; this waits for that
        // before the new pick.
        waitFor(() -> server.getCertificate(email, id) == null);
        File second = new File(dir, "second.jpg");
        // A 60x20 photo tagged ROTATE_180 keeps its landscape shape, so it arrives 30 wide, half
        // of 60.
        photo(second, 60, 20, ExifInterface.ORIENTATION_ROTATE_180, Color.GREEN);
        pickFromGallery(second);
        Bitmap replaced = uploaded(email, id);
        assertEquals(30, replaced.getWidth());
        // The stored bytes differ from the earlier certificate, so the upload replaced it rather
        // than leaving the old one.
        assertFalse(java.util.Arrays.equals(old, server.getCertificate(email, id)));
    }
}
