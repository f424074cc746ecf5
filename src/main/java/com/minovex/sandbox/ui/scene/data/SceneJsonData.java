/*
 * Gson-mapped scene size plus two SceneJsonElement arrays, backgrounds and elements, each left
 * null when its JSON key is absent.
 */
package com.minovex.sandbox.ui.scene.data;

import com.google.gson.annotations.SerializedName;

public class SceneJsonData {

    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    /**
     * Background element json data
     */
    @SerializedName("backgrounds")
    public SceneJsonElement[] background;
    /**
     * Elements json data
     */
    @SerializedName("elements")
    public SceneJsonElement[] elements;
}
