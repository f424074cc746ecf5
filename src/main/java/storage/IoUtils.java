/*
 * Static stream utilities for storage code: read a whole stream into bytes or text, write text,
 * copy one stream to another, and parse a JSON file with a shared Gson. Reading and copying use 8
 * KB buffers. Every close goes through closeQuietly, so a failing close never replaces the
 * method's result or its first exception.
 */
package storage;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Every method that takes a stream closes it when done, including on failure.
 */
public final class IoUtils {

    /**
     * One Gson instance is reused for every parse; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    private IoUtils() {
    }

    /**
     * Accepts null, so finally blocks can call it without a check.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that cannot be closed
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An empty stream gives an empty array, not null.
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return new String(readBytes(in), charset);
    }

    public static void writeString(String text, OutputStream out) throws IOException {
        try {
            // Always encodes as UTF-8, whatever the platform default charset is.
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies until the input ends. On a read or write error, both streams are still closed and the
     * IOException propagates.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Parses the UTF-8 JSON file into the given type; an empty file gives null.
     */
    public static <T> T readJson(File file, Class<T> type) throws IOException {
        // readBytes closes the FileInputStream. A missing file throws FileNotFoundException from
        // its constructor before any reading starts.
        return GSON.fromJson(readString(new FileInputStream(file), "UTF-8"), type);
    }
}
