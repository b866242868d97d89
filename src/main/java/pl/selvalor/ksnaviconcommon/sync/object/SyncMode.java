/*
 * Two constants naming the download and upload directions of synchronization.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

public enum SyncMode {
    DOWNLOAD, UPLOAD
}
