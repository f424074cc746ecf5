/*
 * An immutable payload naming a theme with its total and current progress, all set once in the
 * constructor.
 */
package app.model;

/**
 * EventBus event: a theme scene's colouring progress changed.
 */
public class ThemeProgressEvent {
    public final String themeId;
    public final int totalProgress;
    public final int progress;

    public ThemeProgressEvent(String themeId, int totalProgress, int progress) {
        this.themeId = themeId;
        this.totalProgress = totalProgress;
        this.progress = progress;
    }
}
