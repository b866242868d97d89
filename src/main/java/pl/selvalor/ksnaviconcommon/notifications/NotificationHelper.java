/*
 * Sends and receives in-app broadcasts whose intent action is the notification name, through
 * LocalBroadcastManager on the given context. registerReceiver stores one callback and subscribes
 * one shared BroadcastReceiver to the action; each matching broadcast is routed to that callback.
 * unregisterReceiver removes the subscription and clears the callback.
 */
package pl.selvalor.ksnaviconcommon.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationHelper implements NotificationHelperInterface {

    private Context mContext;
    private NotificationReceiverInterface mReceiver;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action is passed on, so any extras are dropped; mReceiver must already be
            // set, which registerReceiver does before subscribing.
            mReceiver.didReceiveNotification(intent.getAction());
        }
    };

    public NotificationHelper(Context context) {
        mContext = context;
    }

    @Override
    public void sendNotfification(String name) {
        Intent intent = new Intent(name);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void registerReceiver(NotificationReceiverInterface receiver, String filter) {
        // Set before subscribing so that a broadcast arriving right away finds a callback.
        mReceiver = receiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter(filter));
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        // Cleared after unsubscribing, so no further broadcast can reach this callback.
        mReceiver = null;
    }
}
