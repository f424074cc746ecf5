/*
 * Mutable holder for a view's translation, X and Y rotation, and scale. fromArray and toArray
 * share one five-slot order (rotations, then translations, then scale), so a state round-trips;
 * fromArray needs at least five entries.
 */
package com.obritor.pixel.three;

public class TransformState {
    public float translateX, translateY;
    public float rotationX, rotationY;
    public float scale;

    public static TransformState fromArray(float[] array) {
        TransformState result = new TransformState();
        result.rotationX = array[0];
        result.rotationY = array[1];
        result.translateX = array[2];
        result.translateY = array[3];
        result.scale = array[4];
        return result;
    }

    /**
     * A milder default than RepositionController's fallback: rotation 30 and -30, scale 1.1.
     */
    public static TransformState createDefault() {
        TransformState result = new TransformState();
        result.translateX = 0;
        result.translateY = 0;
        result.rotationX = 30;
        result.rotationY = -30;
        result.scale = 1.1f;
        return result;
    }

    public float[] toArray() {
        return new float[]{
                rotationX, rotationY, translateX, translateY, scale
        };
    }
}
