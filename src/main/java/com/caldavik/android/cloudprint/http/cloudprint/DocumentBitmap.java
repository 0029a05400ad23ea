package com.caldavik.android.cloudprint.http.cloudprint;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the bitmap as a PNG file in the given cache dir and sends that file. recycle deletes it.
 */
public class DocumentBitmap implements CloudDocument {

    private static final String DOCUMENT_NAME = "cloud_tmp_";

    private static final String EXTENSION = ".png";

    /**
     * Using image compression ratio {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream)}
     */
    public static final int QUALITY = 100;

    private String mTitle;

    private File mFile;

    /**
     * Creates an object of CloudDocument by given Bitmap, saved as a PNG file.
     *
     * @param title the title of the document
     * @param cacheDir the location of cache dir to save image
     * @param bitmap the bitmap to print
     * @return a CloudDocument object
     */
    public static DocumentBitmap createDocument(String title, File cacheDir, Bitmap bitmap)
            throws IOException {

        StringBuilder nameBuilder = new StringBuilder(DOCUMENT_NAME);
        // The name comes from the title's hash, as "cloud_tmp_" + hash + ".png". Two documents
        // with the same title share one file, so the later one overwrites the earlier.
        nameBuilder.append(title.hashCode()).append(EXTENSION);

        File imageFile = new File(cacheDir, nameBuilder.toString());
        FileOutputStream fos = new FileOutputStream(imageFile);
        try {
            // PNG is lossless, so Android ignores the quality value for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
        } finally {
            fos.close();
        }

        return new DocumentBitmap(title, imageFile);
    }

    private DocumentBitmap(String title, File imageFile) {
        mTitle = title;
        mFile = imageFile;
    }

    @Override
    public InputStream getBody() throws IOException {
        return new FileInputStream(mFile);
    }

    /**
     * it have to be called after CloudDocument using
     */
    public void recycle() {
        if (mFile.exists()) {
            // Call this only after the request has finished. Any later getBody fails because the
            // file is gone.
            mFile.delete();
        }
    }

    @Override
    public String getContentType() {
        return "image/png";
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
