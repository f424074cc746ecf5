/*
 * Builds a LoadedTheme from a ThemeJsonData in one call(), copying metadata and decoding a bitmap
 * for every scene element and the background. Each element bitmap is taken from the first source
 * that exists: the saved display image, then the gray initial image file, then a bundled asset. A
 * second pass links related elements and sets each lock flag from the related element's fill
 * state. When every element is filled, the stored progress is synced and an event is posted. The
 * result is null if any required image cannot be found or decoded.
 */
package app.theme;

import org.greenrobot.eventbus.EventBus;
import android.graphics.BitmapFactory;

import app.core.OfflineManager;
import app.model.ThemeProgressEvent;
import model.LoadedElement;
import model.LoadedTheme;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.data.SceneJsonData;
import com.minovex.sandbox.ui.scene.data.SceneJsonElement;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


/**
 * As a Callable it can be submitted to an executor. It returns null for missing images but lets
 * asset I/O exceptions propagate.
 */
public class ThemeLoadTask implements Callable<LoadedTheme> {
    public final ThemeJsonData theme;

    public ThemeLoadTask(ThemeJsonData theme) {
        this.theme = theme;
    }

    @Override
    public LoadedTheme call() throws Exception {
        LoadedTheme data = new LoadedTheme();
        data.id = theme.id;
        data.name = theme.generatedName;
        data.enName = theme.enName;
        SceneJsonData sceneJsonRenderData = theme.scene;
        data.width = sceneJsonRenderData.width;
        data.height = sceneJsonRenderData.height;
        data.total = theme.totalProgress;
        data.progress = theme.progress;
        List<LoadedElement> elements = new ArrayList<>();
        SceneJsonElement[] eles = sceneJsonRenderData.elements;
        Map<String, LoadedElement> loadedElementMap = new HashMap<>();
        // Starts true and is cleared by the first unfilled element, so an empty elements array
        // leaves it true.
        boolean fullFill = true;
        for (SceneJsonElement ele : eles) {
            LoadedElement le = new LoadedElement();
            le.id = ele.id;
            le.layerName = ele.layerName;
            le.width = ele.width;
            le.height = ele.height;
            le.x = ele.left;
            le.y = ele.top;
            le.index = ele.index;
            le.totalCount = ele.coloredPixelCount;
            PixelImage pixelImage = PixelImage.createOrGetFromScene(data.id, ele);
            le.pixelImage = pixelImage;
            if (fullFill && !pixelImage.isFullFill()) {
                fullFill = false;
            }
            // The display image holds the user's colouring, so it is preferred over the uncoloured
            // gray sources.
            File cacheFile = pixelImage.getDisplayImageLocalStorageFile();
            if (cacheFile.exists()) {
                le.bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } else {
                File grayFile = pixelImage.getInitImageLocalStorageFile();
                if (grayFile.exists()) {
                    le.bitmap = BitmapFactory.decodeFile(grayFile.getAbsolutePath());
                } else {
                    String grayUrl = ele.grayUrl;
                    // Drops a fixed 11-character prefix to get the path isSandboxAsset checks,
                    // while the full grayUrl is used to open the asset. A grayUrl shorter than 11
                    // characters would throw here.
                    String realPath = grayUrl.substring(11);
                    if (OfflineManager.getInstance().isSandboxAsset(realPath)) {
                        InputStream is = App.application.getAssets().open(grayUrl);
                        le.bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } else {
                        // One element with no local image abandons the whole theme.
                        return null;
                    }
                }
            }
            elements.add(le);
            loadedElementMap.put(le.id, le);
        }
        // This is a second pass because relatedWith may name an element later in the array, so the
        // map must hold every element first.
        for (SceneJsonElement ele : eles) {
            LoadedElement le = loadedElementMap.get(ele.id);
            String relatedElementId = ele.relatedWith;
            if (relatedElementId != null) {
                le.relatedElement = loadedElementMap.get(relatedElementId);
                // For example, if element B relatedWith A and A is not fully filled, B is locked.
                // Once A is filled, the next load unlocks B.
                le.locked = !le.relatedElement.pixelImage.isFullFill();
            } else {
                le.locked = false;
            }
        }
        data.elements = elements;
        // Only the first background entry is used, and an empty background array throws here.
        SceneJsonElement bgJson = sceneJsonRenderData.background[0];
        LoadedElement bg = new LoadedElement();
        bg.id = bgJson.id;
        bg.layerName = bgJson.layerName;
        String bgUrl = bgJson.rawUrl;
        String realBgRelPath = bgUrl.substring(11);
        // Bundled assets take priority, then the downloaded background file. If neither source
        // yields a bitmap, bg.bitmap stays null.
        if (OfflineManager.getInstance().isSandboxAsset(realBgRelPath)) {
            InputStream bgIs = App.application.getAssets().open(bgUrl);
            bg.bitmap = BitmapFactory.decodeStream(bgIs);
            bgIs.close();
        } else {
            File bgFile = theme.getBgStorageFile();
            if (bgFile.exists()) {
                bg.bitmap = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
            }
        }
        data.background = bg;
        if (bg.bitmap == null) {
            return null;
        }
        // When every element is filled but stored progress lags, the total is saved first.
        // The event is built after the assignment, so both progress arguments equal totalProgress.
        if (fullFill && (data.progress != data.total)) {
            ThemeProgressPrefs.getInstance().saveProgress(data.id, data.total);
            data.progress = data.total;
            EventBus.getDefault().post(new ThemeProgressEvent(data.id, data.total, data.progress));
        }

        // Catches decode failures, since BitmapFactory returns null for undecodable data. This
        // runs after the progress save and event above, so those still happen when the theme is
        // then rejected.
        for (LoadedElement element : data.elements) {
            if (element.bitmap == null) {
                return null;
            }
        }

        return data;
    }
}
