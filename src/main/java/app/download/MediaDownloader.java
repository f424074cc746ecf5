/*
 * Keeps one process-wide downloader that never runs two fetches of the same destination at once,
 * tracking in-flight paths in a set locked on itself. download checks its arguments and the disk,
 * claims the path, then hands a request to DownloadManager. Both the completion and the error
 * callbacks release the claim, and only completion posts the row's position on the default
 * EventBus.
 */
package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import com.minovex.sandbox.model.common.simple.SimpleFileDownloadListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.core.DownloadManager;

/**
 * Downloads a list item's extra file (its GIF or coloured preview) to a local path. When the file
 * is complete, DownloaderCompletedEvent carries the item's adapter position so the list rebinds
 * that row. A path already on disk or already downloading is not fetched again.
 */
public class MediaDownloader {

    private static MediaDownloader instance;

    /**
     * Destination paths currently claimed; every add and remove happens while holding the set's
     * own lock.
     */
    private final Set<String> running = new HashSet<>();

    private MediaDownloader() {
    }

    /**
     * Lazily creates the single instance; the method is synchronized, so concurrent first calls
     * still share one object.
     */
    public static synchronized MediaDownloader getInstance() {
        if (instance == null) {
            instance = new MediaDownloader();
        }
        return instance;
    }

    public void download(String url, String path, int position) {
        // An existing file counts as done, so rebinding the same row costs only a file check.
        if (url == null || url.isEmpty() || path == null || new File(path).exists()) {
            return;
        }
        synchronized (running) {
            // add returns false when an earlier call already holds this path, so a second request
            // for it is dropped rather than queued.
            if (!running.add(path)) {
                return;
            }
        }
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
        request.setUrl(url);
        request.setPath(path);
        try {
            DownloadManager.getInstance().enqueue(request, new SimpleFileDownloadListener() {
                @Override
                protected void completed(BaseDownloadTask task) {
                    finished(path);
                    EventBus.getDefault().post(new DownloaderCompletedEvent(position));
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    finished(path);
                    // The partial file is removed so the exists() check will not treat it as
                    // finished on the next call.
                    new File(path).delete();
                }
            });
        } catch (RuntimeException e) {
            // FileDownloader not set up: nothing is downloaded, and a later bind may try again.
            finished(path);
        }
    }

    private void finished(String path) {
        synchronized (running) {
            running.remove(path);
        }
    }
}
