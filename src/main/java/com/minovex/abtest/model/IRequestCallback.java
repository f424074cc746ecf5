/*
 * Receives a fetched configuration string, or null when none is usable.
 */
package com.minovex.abtest.model;

import android.support.annotation.Nullable;

public interface IRequestCallback {
    void callback(@Nullable String result);
}
