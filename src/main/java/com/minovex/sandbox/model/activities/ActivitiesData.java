/*
 * Wraps a list of activity items behind a getter and setter; the list stays null until set.
 */
package com.minovex.sandbox.model.activities;

import java.util.List;

public class ActivitiesData {

    private List<ActivitiesItem> exlinkList;

    public List<ActivitiesItem> getExlinkList() {
        return exlinkList;
    }

    public void setExlinkList(List<ActivitiesItem> exlinkList) {
        this.exlinkList = exlinkList;
    }
}
