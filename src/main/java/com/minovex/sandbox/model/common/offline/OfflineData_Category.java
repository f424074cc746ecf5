/*
 * Holds one category record from offline data: id, Android version bounds read by OfflineData's
 * filter, localized names, colors, table image and image ids.
 */
package com.minovex.sandbox.model.common.offline;

import java.util.List;
import java.util.Map;

public class OfflineData_Category {

    public String id;

    public String android_min_version;

    public String android_max_version;

    public Map<String, String> name;

    public String bg_color;

    public String border_color;

    public String table_img;

    public List<String> imageIDList;

}
