/*
 * Callback that gets the action name of each broadcast delivered to it.
 */
package pl.selvalor.ksnaviconcommon.notifications;

public interface NotificationReceiverInterface {

    public void didReceiveNotification(String notificationName);
}
