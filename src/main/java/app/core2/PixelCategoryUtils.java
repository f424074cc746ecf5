/*
 * Compares two category lists by ID, ignoring order, so [x, y] equals [y, x]. Each ID in b must
 * remove an entry from a's ID set, so duplicates fail: [x, x] vs [x, x] gives false.
 */
package app.core2;

import com.minovex.sandbox.model.common.pixel.PixelCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PixelCategoryUtils {
    public static boolean isSameCategories(List<PixelCategory> a, List<PixelCategory> b) {
        if (a.size() != b.size()) {
            return false;
        }

        Set<String> idSet = new HashSet<>(a.size());
        for (PixelCategory category : a) {
            idSet.add(category.getId());
        }

        for (PixelCategory category : b) {
            if (!idSet.remove(category.getId())) {
                return false;
            }
        }

        return idSet.isEmpty();
    }
}
