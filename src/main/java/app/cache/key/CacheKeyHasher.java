package app.cache.key;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class CacheKeyHasher implements FileDownloadHelper.IdGenerator {
    @Override
    public int generateId(String namespace, String path, boolean isDir) {
        if (isDir) {
            // Directories get an "@dir" suffix, so a directory and a file at the same path hash
            // differently.
            return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s@dir", namespace, path)).hashCode();
        }
        return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s", namespace, path)).hashCode();
    }

    @Override
    public int transOldId(int id, String namespace, String path, boolean isDir) {
        // The id is ignored, so every id gives the same hash as generateId(namespace, path, isDir).
        return generateId(namespace, path, isDir);
    }
}
