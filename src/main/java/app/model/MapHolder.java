/*
 * Mutable box holding one String-to-String Map reference, stored as given.
 */
package app.model;

import java.util.Map;

/**
 * 封装Map的实体
 */
public class MapHolder {
    public Map<String, String> map;

    public MapHolder(Map<String, String> map) {
        this.map = map;
    }
}
