/*
 * Reads, writes, checks and deletes files as UTF-8 text, and the path-string variants hand off to
 * the File forms. I/O failures are reported through the logger and come back as false or null
 * instead of as exceptions.
 */
package com.elravo.sdk.util;

import com.elravo.logger.NHLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean writeFile(File file, String content, boolean append) {
        File parent = file.getParentFile();
        // Missing parent folders are created first; if mkdirs fails, the open below fails and
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the stream even when the write fails; with append false, the
        // file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            NHLogger.sendException(e);
            return false;
        }
    }

    public static boolean writeToFile(File file, String content, boolean append) {
        return writeFile(file, content, append);
    }

    public static boolean writeFileByPath(String path, String content, boolean append) {
        return writeFile(new File(path), content, append);
    }

    /** The file's text, or null when it is missing or unreadable. */
    public static String readFromFile(File file) {
        // A folder or a missing path returns null without any read being tried.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            NHLogger.sendException(e);
            return null;
        }
    }

    public static String readFile(String path) {
        return readFromFile(new File(path));
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, so the recursion stops there and only the
        // delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children are deleted first because a folder must be empty before it can be deleted; the
        // result of the delete is not checked.
        file.delete();
    }
}
