/*
 * Action that, given an activity and GUID, asks the shared activity manager to show that group's
 * composition.
 */
package pl.selvalor.ksnaviconfiles.action

import android.app.Activity
import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.action.NaviconAction

class CustomerGroupAction : NaviconAction() {

    override fun invoke(activity: Activity, guid: String) {
        NaviconActivityManager.getInstance().showCompositionOfGroup(activity, guid)
    }
}
