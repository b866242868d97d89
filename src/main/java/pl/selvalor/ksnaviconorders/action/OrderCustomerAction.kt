/*
 * Opens the new-order screen for the chosen customer by passing its GUID to the shared activity
 * manager singleton.
 */
package pl.selvalor.ksnaviconorders.action

import android.app.Activity

import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.action.NaviconAction

class OrderCustomerAction : NaviconAction() {
    override fun invoke(activity: Activity, customerGuid: String) {
        NaviconActivityManager.getInstance().showNewOrder(activity, customerGuid)
    }

}
