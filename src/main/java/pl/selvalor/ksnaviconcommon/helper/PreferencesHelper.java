/*
 * Returns a hard-coded help-desk phone number string; nothing is read from stored preferences.
 */
package pl.selvalor.ksnaviconcommon.helper;

public class PreferencesHelper {
    public static String getHelpDeskNumber() {
        return "+48 555 010 000";
    }
}
