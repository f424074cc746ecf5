/*
 * Copies four fill values from a bundle into a new AdFilledData.
 */
package data;

import android.os.Bundle;

import app.mixer.AdFilledData;

/**
 * Reads the fill extras of an ad unit into AdFilledData; null extras give an empty one.
 */
public final class AdDataParser {
    public static AdFilledData parse(Bundle extras) {
        AdFilledData data = new AdFilledData();
        if (extras != null) {
            // Missing keys give 0.0 for ad_value and null for the strings, so a partial bundle
            // still yields an object.
            data.setValues(extras.getDouble("ad_value"), extras.getString("currency"),
                    extras.getString("secondary_network"), extras.getString("creative_id"));
        }
        return data;
    }
}
