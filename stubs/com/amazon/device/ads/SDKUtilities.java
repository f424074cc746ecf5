// Stand-in for the Amazon APS SDK: a stand-in bid carries no bid info and no price point.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return "";
    }

    public static String getPricePoint(DTBAdResponse response) {
        return null;
    }
}
