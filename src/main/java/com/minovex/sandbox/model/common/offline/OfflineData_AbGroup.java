/*
 * Holds one A/B test group's string lists, keyed by date, by day and by pack date.
 */
package com.minovex.sandbox.model.common.offline;

import java.util.List;
import java.util.Map;

public class OfflineData_AbGroup {

    public Map<String, List<String>> date;
    public Map<String, List<String>> day;
    public Map<String, List<String>> packDate;

}
