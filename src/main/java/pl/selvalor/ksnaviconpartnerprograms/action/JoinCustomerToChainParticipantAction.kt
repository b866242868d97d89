/*
 * Opens the contract chain makeup screen for the given group with the contract action GUID
 * supplied at construction.
 */
package pl.selvalor.ksnaviconpartnerprograms.action

import android.app.Activity

import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.action.NaviconAction

class JoinCustomerToChainParticipantAction(val contractActionGuid: String) : NaviconAction() {

    override fun invoke(activity: Activity, groupGuid: String) {
        NaviconActivityManager.getInstance().showContractChainMakeupActivity(activity, groupGuid, contractActionGuid)
        // Runs after the new screen is requested, so the calling activity closes once navigation
        // has started.
        activity.finish()
    }
}
