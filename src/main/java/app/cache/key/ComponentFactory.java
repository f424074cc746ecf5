/*
 * Supplies the components a FileDownloader setup needs. These are the RemitDatabase store,
 * random-access-file output, URL-connection downloading, a foreground service config,
 * CacheKeyHasher for task ids, and the default connection-count adapter. Each public object getter
 * delegates to a private new method, so each call builds a new instance rather than sharing one.
 */
package app.cache.key;

import com.liulishuo.filedownloader.connection.DefaultConnectionCountAdapter;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.database.RemitDatabase;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.stream.FileDownloadRandomAccessFile;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadProperties;

public class ComponentFactory {

    private FileDownloadDatabase newStorage() {
        return new RemitDatabase();
    }

    private FileDownloadHelper.OutputStreamCreator newLocalCache() {
        return new FileDownloadRandomAccessFile.Creator();
    }

    private FileDownloadHelper.ConnectionCreator newDownloader() {
        return new FileDownloadUrlConnection.Creator();
    }

    private ForegroundServiceConfig newConfigBuilder() {
        // Built with needRecreateChannelId set to true and every other builder option left at its
        // default.
        return new ForegroundServiceConfig.Builder().needRecreateChannelId(true).build();
    }

    private FileDownloadHelper.IdGenerator newKeyHasher() {
        // Task ids come from an MD5 of the namespace and path, with an extra directory marker for
        // directories, so the same inputs always give the same id.
        return new CacheKeyHasher();
    }

    private FileDownloadHelper.ConnectionCountAdapter newSessionStore() {
        return new DefaultConnectionCountAdapter();
    }

    private int readVersion() {
        // The value is the properties' downloadMaxNetworkThreadCount, passed through unchanged.
        return FileDownloadProperties.getImpl().downloadMaxNetworkThreadCount;
    }

    public FileDownloadDatabase getStorage() {
        return newStorage();
    }

    public FileDownloadHelper.OutputStreamCreator getLocalCache() {
        return newLocalCache();
    }

    public FileDownloadHelper.ConnectionCreator getDownloader() {
        return this.newDownloader();
    }

    public ForegroundServiceConfig getConfig() {
        return newConfigBuilder();
    }

    public FileDownloadHelper.IdGenerator getKeyHasher() {
        return newKeyHasher();
    }

    public FileDownloadHelper.ConnectionCountAdapter getSessionStore() {
        return newSessionStore();
    }

    /**
     * Read from FileDownloadProperties.getImpl() on every call rather than stored once.
     */
    public int getVersion() {
        return readVersion();
    }
}
