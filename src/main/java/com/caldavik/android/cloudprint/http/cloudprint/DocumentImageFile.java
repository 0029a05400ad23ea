package com.caldavik.android.cloudprint.http.cloudprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Class need to be used like adapter to realize interface work with cloud devices.
 */
public class DocumentImageFile implements CloudDocument {
    /**
     * {@link String} Object title.
     */
    private String mTitle;
    /**
     * {@link java.io.File} File as an object.
     */
    private File mFile;

    /**
     * Adapter from commonFile to cloudObject. We need title to show user meaningful name.
     *
     * @param title {@link String}
     * @param imageFile {@link java.io.File}
     */
    private DocumentImageFile(
            String title,
            File imageFile) {
        mTitle = title;
        mFile = imageFile;
    }

    /**
     * Creates an object of CloudDocument by given image file.
     *
     * @param title the title of the document
     * @param imageFile the image file to print
     * @return a CloudDocument object
     */
    public static DocumentImageFile createDocument(
            String title,
            File imageFile) {
        // The file is not copied. Its content is read when the request is sent.
        return new DocumentImageFile(title, imageFile);
    }

    @Override
    public InputStream getBody()
            throws IOException {
        // A new stream on each call meets the CloudDocument rule to start from the beginning.
        return new FileInputStream(mFile);
    }

    @Override
    public String getContentType() {
        // The type follows the file's extension, for example ".jpg" gives image/jpeg; a file with
        // no known extension is reported as image/png.
        String type = URLConnection.guessContentTypeFromName(mFile.getName());
        return type != null ? type : "image/png";
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * it have to be called after CloudDocument using.<br>
     * Dummy
     */
    public void recycle() {
    }
}
