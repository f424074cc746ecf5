/*
 * Immutable event: the position is copied as an int when posted, so subscribers see the index as
 * it was then, even if the list changes later.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: a download for the list item at this adapter position finished.
 */
public class DownloaderCompletedEvent {
    private final int position;

    public DownloaderCompletedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The same value as getPosition().
     */
    public int getCount() {
        return position;
    }
}
