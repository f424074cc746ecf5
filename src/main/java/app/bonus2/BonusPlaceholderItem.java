/*
 * Marker row placed at the head of the bonus image list.
 */
package app.bonus2;

public class BonusPlaceholderItem implements ListItem {
}
