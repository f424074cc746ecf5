// Stand-in for the Vungle SDK (vungle-ads): the first-party data the app fills in, only kept.
package com.vungle.ads;

import com.vungle.ads.fpd.FirstPartyData;

public class VungleAds {
    public static final FirstPartyData firstPartyData = new FirstPartyData();
}
