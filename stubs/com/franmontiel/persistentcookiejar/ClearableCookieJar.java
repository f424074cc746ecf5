// Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar, not on
// Maven Central): the same classes and behaviour, cookies kept in memory and in SharedPreferences.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops the session cookies (those without an expiry) from memory. */
    void clearSession();

    /** Drops every cookie, from memory and from storage. */
    void clear();
}
