/*
 * Callback that fills in the SwipeMenu passed to create.
 */
package pl.selvalor.ksnaviconcommon.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
