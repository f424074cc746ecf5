/*
 * Three states for a claim: claimable, already claimed, or not claimable.
 */
package app.claim;

public enum ClaimState {
    CanClaim, Claimed, CannotClaim
}
