/*
 * RAM size buckets whose labels give their gigabyte bounds, from "<3GB" to ">=8GB", plus UNSET.
 */
package app.metrics;

public enum RamRange implements LabeledEnum {

    UNSET("unset"),
    ZERO_THREE("<3GB"),
    THREE_FOUR("3-4GB"),
    FOUR_SIX("4-6GB"),
    SIX_EIGHT("6-8GB"),
    EIGHT_INFINITY(">=8GB");

    private final String name;

    RamRange(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
