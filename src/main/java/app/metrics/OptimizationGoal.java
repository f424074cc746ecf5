/*
 * Optimization goal values with fixed labels. Several labels are version-like strings such as
 * "3.0", so a constant's name differs from its label.
 */
package app.metrics;

public enum OptimizationGoal implements LabeledEnum {

    UNSET("unset"),
    THREE_POINT_ZERO("3.0"),
    ARO("ARO"),
    ROAS("ROAS"),
    VO("VO"),
    CPI("CPI"),
    ONE_POINT_ZERO("1.0"),
    MAI("MAI"),
    TWO_POINT_FIVE("2.5"),
    CPE("CPE"),
    CEO("CEO");

    private final String name;

    OptimizationGoal(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
