/*
 * Stores and reads a single id string in a small file under the app's private files directory.
 * getUID and saveUID are synchronized on the instance, so calls through one cache object do not
 * interleave, and saveUID creates the directory on first write.
 */
package com.drarania.luid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The LUID kept in the app's own files (the sandbox), in "<dir>/luid" under the files dir.
 */
public class SandBoxInLUIDCache {
    static final String DEFAULT_DIR = ".luid";
    private final File file;

    public SandBoxInLUIDCache(Context context) {
        this(context, DEFAULT_DIR);
    }

    public SandBoxInLUIDCache(Context context, String dirName) {
        // A null dirName falls back to DEFAULT_DIR; nothing is created on disk until saveUID.
        File dir = new File(context.getFilesDir(), dirName == null ? DEFAULT_DIR : dirName);
        file = new File(dir, "luid");
    }

    /**
     * "" when nothing is stored or the file cannot be read.
     */
    public synchronized String getUID() {
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length and filled in a loop because read may
            // return fewer bytes than asked; if the stream ends early, only the n bytes read are
            // decoded.
            byte[] buf = new byte[(int) file.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            // trim drops surrounding whitespace such as a trailing newline.
            return new String(buf, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public synchronized boolean saveUID(String uid) {
        File dir = file.getParentFile();
        // If mkdirs fails the file cannot be created, so false is returned without trying to
        // write.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so the new id replaces the old one instead
        // of being appended.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(uid.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
