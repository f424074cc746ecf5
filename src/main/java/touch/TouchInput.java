/*
 * A mutable record with public fields and no behaviour of its own; a new instance is an idle step
 * with every other field at zero. TouchController fills a fresh one for each event.
 */
package touch;

/**
 * One touch step for the 3D renderer: the masked MotionEvent action, the focal point of the
 * pointers in view pixels, its move since the previous step, the pointer count, the meta state and
 * the event time. ACTION_NONE is an idle step. Readers and writers that share an instance hold lock.
 */
public class TouchInput {
    public static final int ACTION_NONE = -1;

    public final Object lock = new Object();

    public int action = ACTION_NONE;
    public float x;
    public float y;
    public float dx;
    public float dy;
    public int pointerCount;
    public int modifiers;
    public long timestamp;
}
