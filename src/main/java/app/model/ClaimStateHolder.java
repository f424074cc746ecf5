/*
 * Holds the unlocked and claimed flags for two rewards, plus progress fields, and turns those
 * flags into ClaimState values. Each per-reward getter checks the unlocked flag first.
 */
package app.model;

import app.claim.ClaimState;

/**
 * 封装领取状态机信息和进度的实体
 */
public class ClaimStateHolder {
    public boolean unlockedFirst;
    public boolean unlockedSecond;
    public boolean claimedFirst;
    public boolean claimedSecond;
    public boolean finished;
    public int progress;
    public int goal;

    public ClaimState getOverallState() {
        // Claimed needs both rewards claimed, whatever the unlocked flags say.
        if (claimedFirst && claimedSecond) {
            return ClaimState.Claimed;
        } else {
            // One unlocked, unclaimed reward is enough; for example, first claimed and second
            // unlocked but unclaimed gives CanClaim.
            if (unlockedFirst && !claimedFirst || unlockedSecond && !claimedSecond) {
                return ClaimState.CanClaim;
            }
            return ClaimState.CannotClaim;
        }
    }

    public ClaimState getFirstState() {
        // A reward that is marked claimed but not unlocked still reports CannotClaim.
        if (!unlockedFirst) {
            return ClaimState.CannotClaim;
        }
        if (claimedFirst) {
            return ClaimState.Claimed;
        }
        return ClaimState.CanClaim;
    }

    public ClaimState getSecondState() {
        if (!unlockedSecond) {
            return ClaimState.CannotClaim;
        }
        if (claimedSecond) {
            return ClaimState.Claimed;
        }
        return ClaimState.CanClaim;
    }
}
