/*
 * Device type values; getLabel returns a fixed string, and UNSET maps to "unset".
 */
package app.metrics;

public enum DeviceType implements LabeledEnum {

    UNSET("unset"),
    TABLET("tablet"),
    MOBILE("mobile");

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
