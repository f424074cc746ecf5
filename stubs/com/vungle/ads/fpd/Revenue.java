// Stand-in for the Vungle SDK (vungle-ads).
package com.vungle.ads.fpd;

public class Revenue {
    private float totalEarningsUsd;

    public void setTotalEarningsUsd(float totalEarningsUsd) {
        this.totalEarningsUsd = totalEarningsUsd;
    }
}
