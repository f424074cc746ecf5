package app.model;

/**
 * EventBus event: one cell of the number in data was filled; -1 after a batch fill.
 */
public class IntHolderD {
    public final int data;

    public IntHolderD(int data) {
        this.data = data;
    }
}
