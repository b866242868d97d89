/*
 * Application subclass that creates this app's ActivityManager before the shared base
 * initialization runs.
 */
package pl.selvalor.ksnavicon;

import pl.selvalor.ksnaviconcommon.NaviconApplication;

public class KSNaviconApplication extends NaviconApplication
{
    @Override
    protected void doAppInitialize()
    {
        // Runs first so the inherited singleton already holds this subclass when the base
        // initialization runs.
        ActivityManager.initialize();

        super.doAppInitialize();
    }
}
