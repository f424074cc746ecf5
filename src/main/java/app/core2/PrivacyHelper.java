package app.core2;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.sandbox.App;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether analytics must wait for the privacy policy to be accepted: so it is for users in the
 * EU/EEA, the United Kingdom and Switzerland, whose data-protection law asks for consent before
 * collection. The country is the one the A/B test centre uses (SIM country, else the locale's).
 */
public class PrivacyHelper {
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    private PrivacyHelper() {
    }

    public static boolean isPolicyRequired() {
        Context context = App.application;
        String country = context != null ? AbCenterUtil.getCountry(context) : Locale.getDefault().getCountry();
        return country != null && CONSENT_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }
}
