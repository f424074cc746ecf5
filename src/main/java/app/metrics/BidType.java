/*
 * Bid type values; getLabel returns a fixed string, and UNSET maps to "unset".
 */
package app.metrics;

public enum BidType implements LabeledEnum {

    UNSET("unset"),
    CPI("CPI"),
    CPE("CPE"),
    ROAS("ROAS");

    private final String name;

    BidType(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
