// Stand-in for the Amazon APS SDK.
package com.amazon.device.ads;

/**
 * Only CUSTOM is defined; the SDK's enum has further policies.
 */
public enum MRAIDPolicy {
    CUSTOM
}
