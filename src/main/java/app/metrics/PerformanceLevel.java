/*
 * Performance levels with fixed labels; ordinal() does not rise with level, because HIGH is
 * declared before MEDIUM.
 */
package app.metrics;

public enum PerformanceLevel implements LabeledEnum {

    UNSET("unset"),
    LOW("low"),
    HIGH("high"),
    MEDIUM("medium");

    private final String name;

    PerformanceLevel(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
