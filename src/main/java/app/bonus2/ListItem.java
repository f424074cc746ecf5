/*
 * Marker for list rows, with zero as the default last-modified time.
 */
package app.bonus2;

public interface ListItem {
    default long getLastModify() {
        return 0;
    }
}
