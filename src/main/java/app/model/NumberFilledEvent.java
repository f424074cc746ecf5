/*
 * An immutable single-int EventBus payload whose value is fixed at construction.
 */
package app.model;

/**
 * EventBus event: one cell of the number in data was filled; -1 after a batch fill.
 */
public class NumberFilledEvent {
    public final int data;

    public NumberFilledEvent(int data) {
        this.data = data;
    }
}
