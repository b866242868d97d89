/*
 * Notification names, each equal to its own constant's text, used as the broadcast action for
 * sending and as the receiver filter.
 */
package pl.selvalor.ksnaviconcommon.notifications;

public class NotificationName {
    public static final String CONTRACT_DETAILS_REFRESH = "CONTRACT_DETAILS_REFRESH";
    public static final String SYNCHRONIZATION_DOWNLOAD_FINISHED = "SYNCHRONIZATION_DOWNLOAD_FINISHED";
    public static final String CONTRACT_PARTICIPANTS_REFRESH = "CONTRACT_PARTICIPANTS_REFRESH";
}
