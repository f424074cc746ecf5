/*
 * Ad network values, each with the exact label string returned by getLabel. Labels mix case and
 * one contains a space, so compare them exactly as stored.
 */
package app.metrics;

public enum AdNetwork implements LabeledEnum {

    UNSET("unset"),
    ORGANIC("Organic"),
    APPLOVIN_INT("applovin_int"),
    CHARTBOOSTS2S_INT("chartboosts2s_int"),
    FACEBOOK_ADS("facebook ads"),
    GOOGLEADWORDS_INT("googleadwords_int"),
    IRONSOURCE_INT("ironsource_int"),
    MINTEGRAL_INT("mintegral_int"),
    MOLOCO_INT("moloco_int"),
    UNITYADS_INT("unityads_int");

    private final String name;

    AdNetwork(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
