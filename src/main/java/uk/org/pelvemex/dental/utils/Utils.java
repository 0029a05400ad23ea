/*
 * Static helpers that start other apps by intent. Each intent goes through start, which adds the
 * new-task flag so that any context can launch it. The certificate helper first loads the image,
 * writes it to the app's external cache as a JPEG, and only then sends it. The lecture scan
 * listener is a single static slot that screens set and read.
 */
package uk.org.pelvemex.dental.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.org.pelvemex.dental.network.ApiUtils;

/**
 * Helpers shared by the screens: the lecture scan listener, e-mail checks, and the e-mail, SMS and
 * PDF viewer intents.
 */
public class Utils {

    /**
     * One fixed name, so each certificate sent overwrites the file left by the one before.
     */
    private static final String CERTIFICATE_FILE_NAME = "certificate.jpg";
    private static final int JPEG_QUALITY = 100;

    /**
     * Null until set; setting a new listener replaces the old one.
     */
    private static LectureScanCompleteListener lectureScanCompleteListener;

    public static void setLectureScanCompleteListener(LectureScanCompleteListener listener) {
        lectureScanCompleteListener = listener;
    }

    public static LectureScanCompleteListener getLectureScanCompleteListener() {
        return lectureScanCompleteListener;
    }

    public static boolean isEmailValid(String email) {
        // null gives false without reaching the matcher, and the pattern must match the whole
        // string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens an e-mail app with the subject and text; a null address leaves the recipient empty.
     */
    public static void sendEmail(Context context, String subject, String text, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This mail type narrows the chooser to e-mail apps.
        intent.setType("message/rfc822");
        if (email != null) {
            // EXTRA_EMAIL takes an array, even for one recipient.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    public static void sendSMS(Context context, String text) {
        // An sms: URI with no number opens the messaging app with the recipient left empty.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    /**
     * Fetches the image at the link and opens an e-mail app with it attached.
     */
    public static void sendCertificateImage(final Activity activity, String link) {
        // Loading runs asynchronously, and nothing is sent unless loading completes.
        ImageLoader.getInstance().loadImage(link, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                File file = new File(activity.getExternalCacheDir(), CERTIFICATE_FILE_NAME);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting.
                    image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be written, no app is opened.
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The intent carries only the image stream, with no recipient, subject or text.
                intent.setType(ApiUtils.ContentTypes.JPEG_CONTENT_TYPE);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                start(activity, intent);
            }
        });
    }

    public static void openPDF(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path becomes a file URI typed as PDF, so only PDF viewers are offered.
        intent.setDataAndType(Uri.fromFile(new File(fileName)),
                ApiUtils.ContentTypes.PDF_CONTENT_TYPE);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // setFlags replaces any flags already on the intent. The new-task flag lets a context that
        // is not an activity start the activity. If no app handles the intent, startActivity
        // throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
