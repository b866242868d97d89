/*
 * Declares the event history presenter contract: loading the screen's data and supplying the
 * FilterList it filters by.
 */
package pl.selvalor.ksnaviConfiles.activity.eventHistory

import pl.selvalor.ksnaviconcommon.list.FilterList
import pl.selvalor.ksnaviconfiles.activity.eventHistory.IEventHistoryView
import pl.selvalor.ksnaviconfiles.base.BaseMvpContract

interface IEventHistoryPresenter : BaseMvpContract.MvpPresenter<IEventHistoryView> {
    fun loadData()

    fun loadFilterList(): FilterList
}
