/*
 * Base for mediation adapters. The constructor has the subclass fill the platform list once, and
 * getMediations then returns that same list.
 */
package app.mediation;

import com.minovex.adsdk.common.AdPlatform;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediation implements MediationAdapter2 {

    protected final String logTag = "ADSDK.BaseMediation";

    private final List<AdPlatform> mediations = new ArrayList<AdPlatform>();

    public BaseMediation() {
        // This runs before subclass field initializers, so fillNetworks must not read subclass
        // instance fields.
        fillNetworks(mediations);
    }

    abstract void fillNetworks(List<AdPlatform> mediations);

    @Override
    public List<AdPlatform> getMediations() {
        return mediations;
    }

}
