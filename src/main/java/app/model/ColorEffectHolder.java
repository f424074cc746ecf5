/*
 * Mutable box around one ColorEffect reference, which can be reassigned after construction.
 */
package app.model;

import com.minovex.sandbox.model.effect.ColorEffect;

/**
 * 封装ColorEffect的实体
 */
public class ColorEffectHolder {
    public ColorEffect colorEffect;

    public ColorEffectHolder(ColorEffect colorEffect) {
        this.colorEffect = colorEffect;
    }
}
