// Stand-in for the Vungle SDK (vungle-ads).
package com.vungle.ads.fpd;

public class Location {
    private String country;

    public void setCountry(String country) {
        this.country = country;
    }
}
