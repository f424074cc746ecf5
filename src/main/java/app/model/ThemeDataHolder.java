/*
 * Immutable pairing of a ThemeJsonData reference with an int theme index, both set once in the
 * constructor.
 */
package app.model;

import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

/**
 * 封装ThemeJsonData和themeIndex的实体
 */
public class ThemeDataHolder {
    public final ThemeJsonData themeData;
    public final int themeIndex;

    public ThemeDataHolder(ThemeJsonData themeData, int themeIndex) {
        this.themeData = themeData;
        this.themeIndex = themeIndex;
    }
}
