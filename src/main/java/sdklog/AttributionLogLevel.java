/*
 * Four levels, ordered from no output to the most output.
 */
package sdklog;

/**
 * How much the attribution SDK writes to the log; SILENCE writes nothing.
 */
public enum AttributionLogLevel {
    SILENCE,
    ERROR,
    INFO,
    DEBUG
}
