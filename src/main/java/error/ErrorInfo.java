/*
 * Turns a caught Throwable into a report of its simple class name and message, plus a skip flag
 * that the reporter reads through shouldSkip. Only a FileNotFoundException or a subclass of it
 * sets that flag.
 */
package error;

import java.io.FileNotFoundException;

/**
 * How a failed config refresh is reported: its kind and message. A missing config file, which
 * AdConfigManager reports when the fetch failed and no earlier answer was kept, is skipped.
 */
public final class ErrorInfo {
    private final String type;
    private final String message;
    private final boolean skip;

    private ErrorInfo(String type, String message, boolean skip) {
        this.type = type;
        this.message = message;
        this.skip = skip;
    }

    /**
     * A null throwable gives type "unknown", and a null message becomes "void", so the getters
     * never return null. For example, new FileNotFoundException(null) gives type
     * FileNotFoundException, message "void" and skip true.
     */
    public static ErrorInfo from(Throwable throwable) {
        if (throwable == null) {
            return new ErrorInfo("unknown", "void", false);
        }
        return new ErrorInfo(throwable.getClass().getSimpleName(),
                throwable.getMessage() != null ? throwable.getMessage() : "void",
                throwable instanceof FileNotFoundException);
    }

    public boolean shouldSkip() {
        return skip;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
