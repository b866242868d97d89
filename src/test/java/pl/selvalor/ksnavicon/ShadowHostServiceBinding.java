package pl.selvalor.ksnavicon;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Hands the app's binds to its own services to the running AppHost, which binds them as Android
 * does; other binds, and every bind in a test that runs no host, keep Robolectric's behaviour.
 * Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostServiceBinding extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        AppHost host = AppHost.running();
        return host != null && host.bind(service, connection) || super.bindService(service, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        AppHost host = AppHost.running();
        if (host == null || !host.unbind(connection))
            super.unbindService(connection);
    }
}
