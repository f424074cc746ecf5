/*
 * Gson-mapped description of one scene layer: its identity and index, colored and grayed image
 * URLs, colored pixel count, and the box it occupies, given by size and top-left offset.
 */
package com.minovex.sandbox.ui.scene.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SceneJsonElement {
    @SerializedName("layer_name")
    public String layerName;

    @SerializedName("layer_index")
    public int index;

    @SerializedName("colored_url")
    public String rawUrl;

    @SerializedName("grayed_url")
    public String grayUrl;

    @SerializedName("id")
    public String id;

    /**
     * count of pixels
     */
    @SerializedName("colored_pixel_count")
    public int coloredPixelCount;

    @SerializedName("related_with")
    public String relatedWith;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("top")
    public int top;

    @SerializedName("left")
    public int left;

    @Expose
    public transient int position;

}
