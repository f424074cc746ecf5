package app.cache.key;

import app.cache.key.e_2;

public class ComponentFactory {

    private r7.c_2.a_2 newStorage() {
        return new i7.a_2();
    }

    private r7.c_2.b_2 newLocalCache() {
        return new i7.c_2.b_2();
    }

    private j7.a_2 newDownloader() {
        return new j7.c_2();
    }

    private e_2 newConfigBuilder() {
        return new e_2.b_2().b(true).a();
    }

    private r7.c_2.c_3 newKeyHasher() {
        return new CacheKeyHasher();
    }

    private r7.c_2.d_2 newSessionStore() {
        return new q7.b_2.a_2();
    }

    private int readVersion() {
        return r7.e_2.a().e;
    }

    /**
     * Each getter builds a new object on every call. Nothing is cached, so two calls never share
     * an instance.
     */
    public r7.c_2.a_2 getStorage() {
        return newStorage();
    }

    public r7.c_2.b_2 getLocalCache() {
        return newLocalCache();
    }

    public j7.a_2 getDownloader() {
        return this.newDownloader();
    }

    public e_2 getConfig() {
        return newConfigBuilder();
    }

    public r7.c_2.c_3 getKeyHasher() {
        return newKeyHasher();
    }

    public r7.c_2.d_2 getSessionStore() {
        return newSessionStore();
    }

    /**
     * Read from r7.e_2.a() on every call rather than stored once.
     */
    public int getVersion() {
        return readVersion();
    }
}
