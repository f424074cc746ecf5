/*
 * Keeps one process-wide list of bonus pictures, restored at construction from a JSON cache entry
 * under a fixed local key. Inserts mark pictures free and bonus, move them to the front, write the
 * whole manager back to that cache entry and announce the inserted pictures on the event bus.
 */
package com.minovex.sandbox.model.common.local;

import org.greenrobot.eventbus.EventBus;
import app.model.PixelImageListHolder;
import app.store.HttpRequestDao;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.ArrayList;
import java.util.List;


public class LocalBoundsDataManager {

    private static LocalBoundsDataManager inst;

    private static final String url = "bitcolor://local_bonus";

    private List<PixelImage> bonusList = new ArrayList<>();

    private LocalBoundsDataManager() {
        try {
            // If reading or parsing fails, the stack trace is printed and the list stays the empty
            // list it was initialized with.
            String source = HttpRequestDao.getInstance(App.context).getCachedJson(url, false);
            LocalBoundsDataManager localBoundsDataManager = JsonUtils.fromJson(source, LocalBoundsDataManager.class);
            bonusList = localBoundsDataManager.bonusList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LocalBoundsDataManager getInstance() {
        if (inst == null) {
            synchronized (LocalBoundsDataManager.class) {
                if (inst == null) {
                    inst = new LocalBoundsDataManager();
                }
            }
        }
        return inst;
    }

    /**
     * The whole manager is serialized to the cache, so its bonusList field round-trips through the
     * constructor; the event carries only the list passed in, not the full list.
     */
    public void insertOrUpdatePixelImage(List<PixelImage> list) {
        if (list == null) {
            return;
        }
        //update bonusList
        for (PixelImage pixelImage : list) {
            pixelImage.setFree(true);
            pixelImage.setBonus(true);
            // Removing before adding at index 0 moves an equal picture to the front instead of
            // duplicating it.
            bonusList.remove(pixelImage);
            bonusList.add(0, pixelImage);
        }
        //update local cache
        HttpRequestDao.getInstance(App.context).save(url, JsonUtils.toJson(this));
        EventBus.getDefault().post(new PixelImageListHolder(list));
    }

    public List<PixelImage> getBonusList() {
        return bonusList;
    }

}
