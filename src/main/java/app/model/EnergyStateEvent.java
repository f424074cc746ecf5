/*
 * A mutable payload with no constructor; count stays 0 until it is assigned.
 */
package app.model;

/**
 * EventBus event: the energy ball changed state; count carries the state (2 = full).
 */
public class EnergyStateEvent {
    public int count;
}
