/*
 * Calls the event history presenter and activity use to set up search, show or hide it, and show
 * loaded events.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory

import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconfiles.base.BaseMvpContract

interface IEventHistoryView: BaseMvpContract.MvpView {

    fun initSearchView()

    fun showSearchView()

    fun hideSearchView()

    fun isSearchViewVisible(): Boolean

    fun initAdapter()

    fun showEvents(eventList: List<Event>)

}
