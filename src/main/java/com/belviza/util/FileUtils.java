package com.belviza.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * deletes a file, or a directory with everything in it
     */
    public static boolean deleteFile(File file) {
        // Children go first, because a directory can only be deleted once it is empty. listFiles
        // gives null on an I/O error.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // True only when this entry itself is gone; a child that stays keeps its directory, which
        // then answers false.
        return file.delete();
    }

    /**
     * the file's text (UTF-8)
     */
    public static String readText(File file) throws IOException {
        // The stream is closed by readText(InputStream).
        return readText(new FileInputStream(file));
    }

    /**
     * the stream's text (UTF-8); the stream is closed
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails.
            in.close();
        }
    }
}
