/*
 * Checks how ColorEffectsManager counts finished pictures and unlocks effects. Each test sets
 * show_color_effect through BitColorABTestManager.update, then calls onImageComplete and reads
 * imageCompleteNums and recheckIsUnLock. Effects are looked up by id through effect(), which
 * throws AssertionError for an unknown id.
 */
package com.minovex.sandbox.model.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.sandbox.common.abtest.BitColorABTestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** An effect locked by a "finish" rule unlocks once enough pictures are finished, and only then. */
@RunWith(RobolectricTestRunner.class)
public class ColorEffectsManagerTest {

    private static ColorEffect effect(String id) {
        for (ColorEffect effect : ColorEffectsManager.getInstance().getEffects()) {
            if (id.equals(effect.effectId)) {
                return effect;
            }
        }
        throw new AssertionError("no effect " + id);
    }

    @Test
    public void finishingPicturesUnlocksTheEffectAtItsCount() {
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_color_effect", true));
        ColorEffectsManager manager = ColorEffectsManager.getInstance();
        manager.onImageComplete();
        manager.onImageComplete();
        // The count starts at 0 here, so two calls give 2.
        assertEquals(2, manager.imageCompleteNums());
        assertFalse(effect("sparkle").recheckIsUnLock());
        // Sparkle stays locked after two completions and unlocks at the third, so its finish count
        // is 3.
        manager.onImageComplete();
        assertTrue(effect("sparkle").recheckIsUnLock());
        // an "open" rule is not moved by finished pictures
        assertFalse(effect("bubble").recheckIsUnLock());
    }

    @Test
    public void withTheTestOffFinishedPicturesDoNotCount() {
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_color_effect", false));
        // With the flag off, a completion leaves the count at 0.
        ColorEffectsManager.getInstance().onImageComplete();
        assertEquals(0, ColorEffectsManager.getInstance().imageCompleteNums());
    }
}
