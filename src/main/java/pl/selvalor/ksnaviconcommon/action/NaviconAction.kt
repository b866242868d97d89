package pl.selvalor.ksnaviconcommon.action

import android.app.Activity

import java.io.Serializable

/**
 * Base class for actions invoked on an activity for an object guid.
 * Subclasses override [invoke]; the default does nothing.
 */
open class NaviconAction : Serializable {

    /**
     * Subclass fields must be serializable, or serializing an action fails.
     */
    open operator fun invoke(activity: Activity, guid: String) {}
}
