package app.callback;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Either argument and the returned value may be null.
 */
public interface ValueResolver {
    /**
     * get resolved value
     *
     * @param value input value
     * @param extra extra info
     * @return resolved value
     */
    @Nullable
    String resolve(@Nullable String value,
                   @Nullable Bundle extra);
}
