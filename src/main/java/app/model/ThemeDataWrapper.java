/*
 * Mutable box around one ThemeJsonData reference, held in a public field.
 */
package app.model;

import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

/**
 * 封装ThemeJsonData的实体
 */
public class ThemeDataWrapper {
    public ThemeJsonData themeData;

    public ThemeDataWrapper(ThemeJsonData themeData) {
        this.themeData = themeData;
    }
}
