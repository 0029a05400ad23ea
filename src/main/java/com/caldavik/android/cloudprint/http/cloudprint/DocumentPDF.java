package com.caldavik.android.cloudprint.http.cloudprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an existing PDF file. The caller keeps ownership of the file.
 */
public class DocumentPDF implements CloudDocument {

    public static final int BUFFER_LENGTH = 2 * 1024;
    private String mTitle;
    private File mFile;

    private DocumentPDF(String title, File pdfFile) {
        mTitle = title;
        mFile = pdfFile;
    }

    /**
     * Creates an object of CloudDocument by given PDF file.
     *
     * @param title the title of the document
     * @param pdf the PDF file to print
     * @param cacheDir unused
     * @return a CloudDocument object
     */
    public static DocumentPDF createDocument(String title, File pdf, File cacheDir) {
        // cacheDir is ignored. The given PDF is referenced directly, not copied.
        return new DocumentPDF(title, pdf);
    }

    @Override
    public InputStream getBody() throws IOException {
        // A new stream on each call starts reading from the beginning, as CloudDocument requires.
        return new FileInputStream(mFile);
    }

    @Override
    public String getContentType() {
        return "application/pdf";
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
