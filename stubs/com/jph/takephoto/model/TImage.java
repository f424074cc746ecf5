// Stand-in for TakePhoto's TImage (com.jph.takephoto, not served): a taken photo, the Uri it was
// written to, its file path when it has one, and the path of its compressed copy.
package com.jph.takephoto.model;

import android.net.Uri;

public class TImage {

    /** Where the photo was written (a file:// or content:// Uri). */
    public final Uri rawUri;
    private final String originalPath;
    private String compressPath;

    public TImage(Uri rawUri, String originalPath) {
        this.rawUri = rawUri;
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
