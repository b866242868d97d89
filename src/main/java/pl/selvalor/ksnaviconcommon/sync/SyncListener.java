/*
 * Two callbacks with no arguments, onSyncError and onSyncFinish; neither passes data.
 */
package pl.selvalor.ksnaviconcommon.sync;

public interface SyncListener {
    void onSyncError();
    void onSyncFinish();
}
