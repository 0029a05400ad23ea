package uk.org.pelvemex.dental.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IOUtil {

    private static final String MODE = "r";

    public static byte[] readFile(String filePath) throws IOException {
        File f = new File(filePath);
        return readFile(f);
    }

    /**
     * Reads the full contents of the file using a RandomAccessFile.
     *
     * @param f the file to read in.
     * @return an array of bytes containing the contents of the file.
     * @throws IOException if an error occurred reading the file.
     */
    public static byte[] readFile(File f) throws IOException {
        byte[] buffer;
        RandomAccessFile randomAccessFile = new RandomAccessFile(f, MODE);

        try {
            long longLength = randomAccessFile.length();
            // Array sizes are ints, so a file longer than Integer.MAX_VALUE bytes changes value in
            // this cast and is rejected below with an IOException that has no message.
            int length = (int) longLength;

            if (length != longLength)
                throw new IOException();
            buffer = new byte[length];
            // Throws EOFException if the file shrinks after its length was read.
            randomAccessFile.readFully(buffer);
        } finally {
            // Closed in finally so the handle is released even when sizing or reading fails.
            randomAccessFile.close();
        }

        return buffer;
    }

}
