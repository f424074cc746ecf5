/*
 * Checks which animation FillAreaAnimator starts for a fill, depending on the effect selected in
 * ColorEffectsManager and on the show_color_effect A/B flag. Setup clears the manager singleton by
 * reflection and turns the flag on; teardown turns the flag off and clears the singleton again, so
 * each test begins from the default effect. The animator picks up a new selection or flag value
 * only in loadEffect, so every change is followed by that call before the next fill.
 */
package app.fill;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.model.effect.ColorEffectsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** A filled cell plays the effect committed in the picker; without one it sparks. */
@RunWith(RobolectricTestRunner.class)
public class FillAreaAnimatorTest {

    @Before
    public void setUp() throws Exception {
        resetManager();
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_color_effect", true));
    }

    @After
    public void tearDown() throws Exception {
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
        resetManager();
    }

    /**
     * Setting the private static instance to null makes the next getInstance build a new manager,
     * which drops any effect selected by an earlier test.
     */
    private static void resetManager() throws Exception {
        Field instance = ColorEffectsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The kind of animation the fill of cell (x, 0) started. */
    private static String fill(FillAreaAnimator animator, int x) throws Exception {
        animator.startFillAnimation(new FillArea(Color.RED, x, 0, Color.RED), 1);
        Field field = FillAreaAnimator.class.getDeclaredField("animations");
        field.setAccessible(true);
        List<?> animations = (List<?>) field.get(animator);
        return animations.get(animations.size() - 1).getClass().getSimpleName();
    }

    @Test
    public void theCommittedEffectIsWhatAFillPlays() throws Exception {
        ColorEffectsManager manager = ColorEffectsManager.getInstance();
        FillAreaAnimator animator = new FillAreaAnimator(new View(App.application), 10);
        assertEquals("default", manager.getSelectedEffect().effectId);
        assertEquals("the default effect has no animation file", "SparkAnimator", fill(animator, 0));

        // Selects the effect with id glow. If no effect matched, the selection would stay default
        // and the LottieAnimator assertion would fail.
        for (ColorEffect effect : manager.getEffects()) {
            if (effect.effectId.equals("glow")) {
                manager.setSelectedEffect(effect);
            }
        }
        // the coloring screen reloads the effect when the picker posts its choice (refreshEffect)
        animator.loadEffect();
        assertEquals("LottieAnimator", fill(animator, 1));

        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_color_effect", false));
        animator.loadEffect();
        assertEquals("with the test off the effect is not used", "SparkAnimator", fill(animator, 2));
    }
}
