package app.core;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i_2;
import com.liulishuo.filedownloader.q_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance, created on the first getInstance call and never replaced.
 */
public class DownloadManager {
    private List<a_2> tasks = new ArrayList();
    private static DownloadManager instance;
    private DownloadManager () {

    }

    public static DownloadManager getInstance () {
        if (instance == null) {
            instance = new DownloadManager ();
        }
        return instance;
    }

    public void release () {
        try {
            // NoClassDefFoundError from this call is swallowed, so release can run even when that
            // class cannot be loaded.
            q_2.d().h();
        } catch (NoClassDefFoundError error) {
            // ignored
        }
    }

    /**
     * url and path are passed exactly as set on the request, so any field never set goes through
     * as null.
     */
    public void enqueue (DownloadRequest request, i_2 listener) {
        q_2.d()
                .c(request.url)
                .D(request.path)
                .C(listener)
                .start();
    }

    public static class DownloadRequest {
        private String url;
        private String path;

        public void setPath(String path) {
            this.path = path;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
