// Stand-in for the Amazon APS SDK: a bid without price (no auction took place).
package com.amazon.device.ads;

public class DTBAdResponse {
    DTBAdResponse() {
    }
}
