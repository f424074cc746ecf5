// Stand-in for the Vungle SDK (vungle-ads).
package com.vungle.ads.fpd;

public class SessionContext {
    private int sessionStartTime;

    public void setSessionStartTime(int sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }
}
