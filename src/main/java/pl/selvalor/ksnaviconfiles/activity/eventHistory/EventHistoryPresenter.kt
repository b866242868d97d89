package pl.selvalor.ksnaviconfiles.activity.eventHistory

import pl.selvalor.ksnaviConfiles.activity.eventHistory.IEventHistoryPresenter
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.list.FilterList

/**
 * Keeps its view only between attachView and detachView; otherwise view is null. Loads the events
 * of the customer given by customerGuid.
 */
class EventHistoryPresenter(private val customerGuid: String?): IEventHistoryPresenter {

    var view: IEventHistoryView? = null

    override fun attachView(view: IEventHistoryView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    override fun loadFilterList(): FilterList {
        // A new, empty FilterList is returned on each call.
        return FilterList()
    }

    override fun loadData() {
        val eventList = EventDAO().getEventsForClient(customerGuid, null) ?: ArrayList()
        view?.showEvents(eventList)
    }

}
