/*
 * Runs EditImageDao's static save, delete2 and getAllJson against the shared store. It deletes its
 * own two keys first and subtracts the rows already present, so leftovers from other tests don't
 * change the result.
 */
package app.store;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** One row per picture: saving again replaces its json, deleting removes only that picture. */
@RunWith(RobolectricTestRunner.class)
public class EditImageDaoTest {

    @Test
    public void savingAgainReplacesAndDeleteRemovesOnlyThatPicture() {
        EditImageDao.delete2("edit-a");
        EditImageDao.delete2("edit-b");
        List<String> before = EditImageDao.getAllJson();

        EditImageDao.save("edit-a", "{\"v\":1}");
        EditImageDao.save("edit-b", "{\"v\":2}");
        // Saving edit-a again replaces its first json, which must be gone below.
        EditImageDao.save("edit-a", "{\"v\":3}");
        List<String> all = EditImageDao.getAllJson();
        all.removeAll(before);
        // Sorted because the store's row order isn't checked.
        all.sort(null);
        assertEquals(Arrays.asList("{\"v\":2}", "{\"v\":3}"), all);

        EditImageDao.delete2("edit-a");
        all = EditImageDao.getAllJson();
        all.removeAll(before);
        assertEquals(Arrays.asList("{\"v\":2}"), all);
    }
}
