// Stand-in for the Vungle SDK (vungle-ads): first-party data, only kept.
package com.vungle.ads.fpd;

public class FirstPartyData {
    private final Location location = new Location();
    private final SessionContext sessionContext = new SessionContext();
    private final Revenue revenue = new Revenue();

    public Location getLocation() {
        return location;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    public Revenue getRevenue() {
        return revenue;
    }
}
