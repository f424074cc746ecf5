/*
 * An immutable EventBus payload holding an event type and the bomb's grid cell, all fixed at
 * construction.
 */
package app.model;

/**
 * EventBus event: the energy bomb at cell (x, y) went off. type 1 when it is triggered, type 2 when
 * its bomb fill has finished.
 */
public class EnergyBombEvent {
    public final int type;
    public final int x;
    public final int y;

    public EnergyBombEvent(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
