/*
 * Sends the chosen customer's GUID back to the activity that started this one, under the
 * "clientGuid" extra with RESULT_OK.
 */
package pl.selvalor.ksnaviconpartnerprograms.action

import android.app.Activity
import android.content.Intent

import pl.selvalor.ksnaviconcommon.action.NaviconAction

class SelectOfficeForChainParticipantAction : NaviconAction() {

    override fun invoke(activity: Activity, customerGuid: String) {
        val returnValue = Intent()
        returnValue.putExtra("clientGuid", customerGuid)
        // The result must be set before finish so that the caller receives it.
        activity.setResult(Activity.RESULT_OK, returnValue)
        activity.finish()
    }
}
