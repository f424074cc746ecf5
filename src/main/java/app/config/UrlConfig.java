/*
 * Holds the base URL constant and a process-wide host override that redirect applies to outgoing
 * URLs. The override is read from a system property when the class loads. It can be replaced at
 * any time through setHostOverride. It is kept in a volatile field, so a value set on one thread
 * is seen by others.
 */
package app.config;

import androidx.annotation.Nullable;

import app.constants.StringConstants;

import okhttp3.HttpUrl;

/**
 * Where the app's HTTP requests go. thirdString is the base of relative request paths. A host
 * override, when set, sends every request made through net.OkHttpManager to that scheme, host
 * and port instead, keeping path and query: tests use it to point the app at a local server. It
 * starts from the system property "sandbox.http.host" (for example "http://127.0.0.1:8080") and
 * can be changed with setHostOverride.
 */
public final class UrlConfig {
    public static final String thirdString = StringConstants.thirdString;

    /**
     * parse returns null for a missing or unparsable property, so a bad startup value leaves no
     * override. setHostOverride throws for the same input instead.
     */
    private static volatile HttpUrl hostOverride = parse(System.getProperty("sandbox.http.host"));

    private UrlConfig() {
    }

    /**
     * Null or empty clears the override; a value that is not an http(s) url throws
     * IllegalArgumentException.
     */
    public static void setHostOverride(@Nullable String baseUrl) {
        HttpUrl url = parse(baseUrl);
        if (url == null && baseUrl != null && !baseUrl.isEmpty()) {
            throw new IllegalArgumentException("Not an http(s) url: " + baseUrl);
        }
        hostOverride = url;
    }

    @Nullable
    public static HttpUrl getHostOverride() {
        return hostOverride;
    }

    /**
     * The url to really request: unchanged without an override.
     */
    public static HttpUrl redirect(HttpUrl url) {
        // The field is read once into target, so a concurrent setHostOverride cannot mix the
        // scheme, host and port of two overrides.
        HttpUrl target = hostOverride;
        if (target == null || url == null) {
            return url;
        }
        // For example, with an override of http on port 8080, an https request on port 443 goes
        // over http to port 8080 at the override host, keeping its path and query.
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }

    @Nullable
    private static HttpUrl parse(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        // HttpUrl.parse returns null for text that is not an http or https URL; setHostOverride
        // turns that null into an exception.
        return HttpUrl.parse(value);
    }
}
