// Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar, not on
// Maven Central): the same classes and behaviour, cookies kept in memory and in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
