package app.cache.key;

import r7.f_2;

public class CacheKeyHasher implements r7.c_2.c_3 {
    @Override
    public int a(String namespace, String path, boolean isDir) {
        if (isDir) {
            // Directories get an "@dir" suffix, so a directory and a file at the same path hash
            // differently.
            return f_2.N(f_2.n("%sp%s@dir", namespace, path)).hashCode();
        }
        return f_2.N(f_2.n("%sp%s", namespace, path)).hashCode();
    }

    @Override
    public int b(int id, String namespace, String path, boolean isDir) {
        // The id is ignored, so every id gives the same hash as a(namespace, path, isDir).
        return a(namespace, path, isDir);
    }
}
