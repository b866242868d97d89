/*
 * Started service that hides the application's notifications when the app's task is removed, then
 * stops itself.
 */
package pl.selvalor.ksnaviconcommon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pl.selvalor.ksnaviconcommon.NaviconApplication;

public class DestroyService extends Service {
    public DestroyService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NaviconApplication.getInstance().hideNotifications();

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service only runs as a started service.
        return null;
    }
}
