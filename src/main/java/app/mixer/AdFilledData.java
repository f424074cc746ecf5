/*
 * A mutable holder whose four package-visible fields are set together by setValues and all printed
 * by toString.
 */
package app.mixer;

/**
 * What a shown ad unit was filled with: its value and the network that served it.
 */
public class AdFilledData {
    /**
     * Fields keep their defaults, 0 and null, until setValues runs.
     */
    double adValue;
    String currency;
    String network;
    String creativeId;

    public void setValues(double adValue, String currency, String network, String creativeId) {
        this.adValue = adValue;
        this.currency = currency;
        this.network = network;
        this.creativeId = creativeId;
    }

    @Override
    public String toString() {
        return "AdFilledData{adValue=" + adValue + ", currency=" + currency + ", network=" + network
                + ", creativeId=" + creativeId + '}';
    }
}
