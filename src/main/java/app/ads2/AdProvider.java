/*
 * Declares five lookups, each giving the AdUnit for a placement in one numbered slot.
 */
package app.ads2;

public interface AdProvider {

    AdUnit getAdForSlot1(String placement);

    AdUnit getAdForSlot2(String placement);

    AdUnit getAdForSlot3(String placement);

    AdUnit getAdForSlot4(String placement);

    AdUnit getAdForSlot5(String placement);

}
