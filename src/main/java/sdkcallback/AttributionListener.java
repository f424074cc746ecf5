/*
 * Empty default callback, so a subclass that overrides nothing just ignores the data.
 */
package sdkcallback;

import java.util.Map;

/**
 * Receives the install attribution (media source, campaign, ...) once the attribution SDK has it.
 * Subclasses override the callbacks they need.
 */
public class AttributionListener {

    public void onAttributionData(Map<String, String> data) {
    }
}
