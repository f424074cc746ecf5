/*
 * Starts file downloads through the FileDownloader library: enqueue builds a task from a request's
 * url and path, attaches the caller's listener and starts it immediately, and release pauses every
 * running task.
 */
package app.core;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private List<BaseDownloadTask> tasks = new ArrayList();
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
        // A NoClassDefFoundError raised when the download library's classes are absent is
        // swallowed, so release does not crash the caller.
        try {
            FileDownloader.getImpl().pauseAll();
        } catch (NoClassDefFoundError error) {
            // ignored
        }
    }

    public void enqueue (DownloadRequest request, FileDownloadListener listener) {
        FileDownloader.getImpl()
                .create(request.url)
                .setPath(request.path)
                .setListener(listener)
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
