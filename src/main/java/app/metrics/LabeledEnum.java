/*
 * Single-method contract; each implementer returns its own label string.
 */
package app.metrics;

/**
 * An enum whose constants carry the label sent in the metrics.
 */
public interface LabeledEnum {
    String getLabel();
}
