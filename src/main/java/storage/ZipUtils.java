/*
 * Streams a zip archive entry by entry into a folder, checking each entry's canonical path against
 * the folder before writing anything. Entries are written in archive order, so an archive refused
 * partway leaves the files already extracted in place.
 */
package storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives. Entries that would land outside the target folder are refused.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Existing files with the same names are overwritten; other files in destDir are kept.
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        File root = new File(destDir);
        // The separator is appended so that a sibling folder with the same prefix fails the test;
        // for example, an entry ../dest2/a under dest resolves to dest2/a, which does not start
        // with dest plus the separator.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    // Parents are created because an archive can list a file without a separate
                    // directory entry for its folder.
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry rather than
                    // the end of the archive, so this loop copies exactly one entry.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }
}
