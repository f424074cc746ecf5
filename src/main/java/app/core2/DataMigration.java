/*
 * Runs one-off upgrade migrations. Each is guarded by its own boolean preference and by an upper
 * bound on the app version code, so it runs at most once and only on older builds. Each sets its
 * flag at the end, after catching its lookup or write errors, so those caught cases are not
 * retried. migrateV5ToV6 rewrites stored fill areas with an opaque colour copy, migrateV89ToV90
 * may enable the bonus category for upgraded installs, and migrateV14ToV15 reads the stored edit
 * images.
 */
package app.core2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import app.store.EditImageDao;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalBoundsDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import storage.IoUtils;

/**
 * 数据迁移
 */
public class DataMigration {

    public static void migrateV89ToV90() {
        boolean v90 = PreferenceUtils.getBoolean2("v_89_to_90", false);
        // The check is <= 90, so it also runs once on build 90 itself.
        if (!v90 && App.getAppVersionCode() <= 90) {
            try {
                PackageManager manager = App.application.getPackageManager();
                PackageInfo info = manager.getPackageInfo(App.application.getPackageName(), 0);
                // Equal install and update times mean a fresh install. Only upgraded installs
                // qualify, and they get the bonus category if they have any bonus entry or at
                // least two fully filled images.
                if (info.firstInstallTime != info.lastUpdateTime) {
                    if (LocalBoundsDataManager.getInstance().getBonusList().size() > 0 || LocalPixelDataManager.getInstance().getData().getFullFillIdList().size() >= 2) {
                        PreferenceUtils.putBoolean2("key_show_bonus_category", true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            PreferenceUtils.putBoolean2("v_89_to_90", true);
        }
    }

    public static void migrateV14ToV15() {
        boolean v15 = PreferenceUtils.getBoolean2("v_14_to_15", false);
        if (!v15 && App.getAppVersionCode() <= 15) {
            // The returned instance is discarded; the call is made for its side effect before the
            // static getAllJson read.
            EditImageDao.getInstance(App.application);
            List<String> idList = EditImageDao.getAllJson();

            List<String> modIdList = new ArrayList<>();
            for (String json : idList) {
                // JSON that does not parse into a PixelImage (null) is skipped.
                PixelImage pixelImage = JsonUtils.fromJson(json, PixelImage.class);
                if (pixelImage != null) {
                    modIdList.add(pixelImage.getId());
                }
            }

            if (modIdList.size() > 0) {
            }

            PreferenceUtils.putBoolean2("v_14_to_15", true);
        }
    }

    public static void migrateV5ToV6() {
        boolean v6 = PreferenceUtils.getBoolean2("v_5_to_6", false);
        if (!v6 && App.getAppVersionCode() <= 6) {
            EditImageDao.getInstance(App.application);
            List<String> editingIdList = EditImageDao.getAllJson();
            for (String json : editingIdList) {
                PixelImage pixelImage = JsonUtils.fromJson(json, PixelImage.class);
                if (pixelImage != null) {
                    List<FillArea> areas = pixelImage.loadAreaSet();
                    for(FillArea area : areas) {
                        int color = area.color;
                        // The unsigned shift keeps the top byte as 0..255. Example: 0x7FFF0000 has
                        // alpha 0x7f, so colorWithoutAlpha becomes Color.rgb(0xFF, 0, 0) =
                        // 0xFFFF0000. Any other alpha, such as 0xFF00FF00, is copied as is.
                        int alpha = color >>> 24;
                        if (alpha == 0x7f) {
                            int colorSolid = Color.rgb((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
                            area.colorWithoutAlpha = colorSolid;
                        } else {
                            area.colorWithoutAlpha = color;
                        }
                    }

                    try {
                        // The whole area list is re-serialized and overwrites the image's
                        // fill-area file. A write error is printed and the loop moves on to the
                        // next image.
                        String s = JsonUtils.toJson(areas);
                        FileOutputStream out = new FileOutputStream(pixelImage.getFillAreaLocalStorageFile());
                        IoUtils.writeString(s, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            PreferenceUtils.putBoolean2("v_5_to_6", true);
        }
    }
}
