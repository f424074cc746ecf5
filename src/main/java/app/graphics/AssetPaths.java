/*
 * Maps six fixed asset ids to bundled PLY model paths and to drawable resource ids, and resolves a
 * PixelImage's PLY and fill-area files on disk. For an id in the map, getPlyFile copies the
 * bundled PLY into the image's init-image storage file when that file does not exist yet. For any
 * other id, it returns that file's path as is. Both maps are built once in the static initializer
 * and wrapped read-only.
 */
package app.graphics;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.obritor.pixel.three.ResourceUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AssetPaths {
    public static final Map<String, String> plyPathsById;
    public static final Map<String, Integer> drawableIdsByAsset;

    static {
        Map<String, String> paths = new HashMap<>();
        paths.put("asset_aixin", "ply/aixin.ply");
        paths.put("asset_biaoqing", "ply/biaoqing.ply");
        paths.put("asset_jidan", "ply/jidan.ply");
        paths.put("asset_jinbi", "ply/jinbi.ply");
        paths.put("asset_shengdan", "ply/shengdanshu.ply");
        paths.put("asset_yingtao", "ply/yingtao.ply");

        // Wrapped read-only so callers can look up ids but cannot add or remove entries.
        plyPathsById = Collections.unmodifiableMap(paths);

        Map<String, Integer> mapDrawable = new HashMap<>();
        mapDrawable.put("asset_aixin", R.drawable.asset_aixin);
        mapDrawable.put("asset_biaoqing", R.drawable.asset_biaoqing);
        mapDrawable.put("asset_jidan", R.drawable.asset_jidan);
        mapDrawable.put("asset_jinbi", R.drawable.asset_jinbi);
        mapDrawable.put("asset_shengdan", R.drawable.asset_shengdan);
        mapDrawable.put("asset_yingtao", R.drawable.asset_yintao);

        drawableIdsByAsset = Collections.unmodifiableMap(mapDrawable);
    }

    public static String getPlyFile(PixelImage image) {
        String plyPath = plyPathsById.get(image.getId());

        // An id with no bundled model gets its storage path back whether or not the file exists.
        if (plyPath == null) {
            return image.getInitImageLocalStorageFile().getAbsolutePath();
        }

        File file = image.getInitImageLocalStorageFile();
        // The copy is attempted only when the file is absent, so a file already on disk is left
        // untouched.
        if (!file.exists()) {
            ResourceUtils.copyAssetIfMissing(plyPath, file);
        }

        return file.getAbsolutePath();
    }

    /**
     * Calls getPlyFile only so the bundled model gets written to disk; the returned path is
     * discarded.
     */
    public static void preparePlyFile(PixelImage image) {
        getPlyFile(image);
    }

    public static String getFillAreaFile(PixelImage image) {
        return image.getFillAreaLocalStorageFile().getAbsolutePath();
    }
}
