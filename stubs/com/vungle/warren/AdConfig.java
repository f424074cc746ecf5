// Stand-in for the Vungle SDK (warren): play options, only kept.
package com.vungle.warren;

public class AdConfig {
    private int adOrientation;
    private boolean muted;

    public AdConfig() {
    }

    public void setAdOrientation(int orientation) {
        this.adOrientation = orientation;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
