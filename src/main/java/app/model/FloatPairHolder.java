/*
 * Immutable pair of floats named scaleX and scaleY, assigned once in the constructor.
 */
package app.model;

/**
 * 封装一对float数值的实体
 */
public class FloatPairHolder {
    public final float scaleX;
    public final float scaleY;

    public FloatPairHolder(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
