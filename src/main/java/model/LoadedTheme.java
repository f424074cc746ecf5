/*
 * Holder for a prepared theme. isFinished compares progress with total exactly, so a theme with
 * total 0 and progress 0 counts as finished.
 */
package model;

import java.util.List;

/**
 * A theme ready to show (built by ThemeLoadTask): its background, its elements in drawing order
 * and its coloring progress out of total.
 */
public class LoadedTheme {

    public String id;
    public String name;
    public String enName;
    public int width;
    public int height;
    public int total;
    public int progress;
    public List<LoadedElement> elements;
    public LoadedElement background;

    public boolean isFinished() {
        return progress == total;
    }
}
