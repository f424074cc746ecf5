/*
 * Graphics quality tiers from LOW to ULTRA_HIGH plus UNSET, each with a fixed lowercase label.
 */
package app.metrics;

public enum GraphicsQuality implements LabeledEnum {

    UNSET("unset"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ULTRA_HIGH("ultra_high");

    private final String name;

    GraphicsQuality(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
