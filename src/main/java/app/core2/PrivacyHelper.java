/*
 * A static-only holder whose single query always returns true; the private constructor prevents
 * instances.
 */
package app.core2;

/**
 * Whether analytics must wait for the privacy policy to be accepted. MainActivity shows the policy
 * dialog to every user until it is accepted, so it is required everywhere.
 */
public class PrivacyHelper {

    private PrivacyHelper() {
    }

    public static boolean isPolicyRequired() {
        return true;
    }
}
