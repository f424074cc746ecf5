/*
 * Tracks fill progress for one palette color; equality, and so list lookups and selection checks,
 * rely on regionId alone. The two flags are transient, so Java serialization skips them.
 */
package app.coloring.palette;

public class ColorRegion {
    public final int colorIndex;
    public final int regionId;
    public int filledCount;
    public int totalCount;
    public transient boolean isComplete = false;
    public transient boolean isHighlighted = false;

    public ColorRegion(int colorIndex, int regionId) {
        this.colorIndex = colorIndex;
        this.regionId = regionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorRegion that = (ColorRegion) o;
        return regionId == that.regionId;
    }

    @Override
    public int hashCode() {
        return colorIndex * 31 + regionId;
    }
}
