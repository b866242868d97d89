/*
 * Contract for posting a named notification and subscribing a single receiver to one name.
 */
package pl.selvalor.ksnaviconcommon.notifications;

public interface NotificationHelperInterface {

    public void sendNotfification(String name);

    public void registerReceiver(NotificationReceiverInterface receiver, String filter);

    public void unregisterReceiver();

}
