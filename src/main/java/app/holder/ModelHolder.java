/*
 * Wraps one ColorRegion in a public field that can be reassigned.
 */
package app.holder;

import app.coloring.palette.ColorRegion;

public class ModelHolder {
    public ColorRegion model;
    public ModelHolder(ColorRegion m) {
        model = m;
    }
}
