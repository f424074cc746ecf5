// Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar, not on
// Maven Central): the same classes and behaviour, cookies kept in memory and in SharedPreferences.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies, each replacing a held cookie of the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
