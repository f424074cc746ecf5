// Stand-in for the AppLovin MAX SDK: the reward handed to onUserRewarded.
package com.applovin.mediation;

/**
 * Unlike the SDK's MaxReward, it has no label or amount.
 */
public class MaxReward {
    public MaxReward() {
    }
}
