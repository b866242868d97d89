/*
 * Shows two relation rows for one event: how many orders its customer has, and how many related
 * events exist. Related events are counted by customer when the event is relational, and by event
 * category otherwise. The event comes from the secondary constructor and is saved to the instance
 * state bundle under "event", so it is restored in onCreate before onCreateView reads it. A row
 * gets the shared click listener and the enabled colouring only when its count is above zero. A
 * tap then opens the customer's orders or the events list, filtered the same way the count was
 * taken.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.selvalor.ksandroidcommon.helper.ActivityHelper
import pl.selvalor.ksandroidcommon.helper.ConvertHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.OrderDAO
import pl.selvalor.ksnaviconcommon.helper.ColorHelper
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.activity.EventListActivity

class EventRelationsFragment() : NaviconCommonFragment() {

    /**
     * Set either by the secondary constructor or from saved state in onCreate; reading it before
     * either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var event: Event

    constructor(event: Event) : this() {
        this.event = event
    }

    /**
     * The listener sits on each row's secondPartOfTheRow view, so it tells the rows apart by the
     * id of the tapped view's direct parent; a parent with any other id does nothing.
     */
    private val relationClickListener = View.OnClickListener { relationRowView ->
        when ((relationRowView.parent as View).id) {
            R.id.history_of_orders -> doShowOrders()
            R.id.history_of_events -> doShowEvents()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back the event its constructor was given.
        savedInstanceState?.let { event = it.getSerializable("event") as Event }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must stay the same as the one read back in onCreate.
        outState.putSerializable("event", event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_event_relations, container, false)
        fillOrdersComponent(rootView)
        fillEventsComponent(rootView)

        return rootView
    }

    private fun fillOrdersComponent(rootView: View) {
        ActivityHelper.setTextViewText(rootView, R.id.history_of_orders, R.id.titleTextView, R.string.history_of_orders)
        // This one count decides whether the row becomes clickable and also feeds the value text,
        // so a count of zero leaves the row inert but still shows its text.
        val orderCount = OrderDAO().getCustomerOrdersCount(event.customerGuid)
        if (orderCount > 0) {
            initRelationClickListener(rootView, R.id.history_of_orders)
            colorEnableRow(rootView, R.id.history_of_orders)
        }
        // The count and the countFormsOrders string array go to the helper, which returns the
        // value text shown in the row.
        val orderQuantityStringForm = ConvertHelper.getQuantityStringForm(orderCount, resources
                .getStringArray(R.array.countFormsOrders))
        ActivityHelper.setTextViewText(rootView, R.id.history_of_orders, R.id.valueTextView, orderQuantityStringForm)
    }

    private fun fillEventsComponent(rootView: View) {
        ActivityHelper.setTextViewText(rootView, R.id.history_of_events, R.id.titleTextView, R.string.history_of_events)
        val eventDAO = EventDAO()
        // The filter chosen here must match the extras doShowEvents puts in the intent, or the
        // list opened would not match the number shown.
        val eventCount = if (event.isRelationalEvent())
            eventDAO.getCustomerEventsCount(event.customerGuid)
        else
            eventDAO.getEventsForEventCategoryCount(event.eventCategoryGuid)

        if (eventCount > 0) {
            initRelationClickListener(rootView, R.id.history_of_events)
            colorEnableRow(rootView, R.id.history_of_events)
        }
        val eventQuantityStringForm = ConvertHelper.getQuantityStringForm(eventCount, resources
                .getStringArray(R.array.countFormsEvents))
        ActivityHelper.setTextViewText(rootView, R.id.history_of_events, R.id.valueTextView, eventQuantityStringForm)
    }

    private fun doShowOrders() {
        // With no client on the event nothing opens, even when the row was enabled by a non-zero
        // count.
        event.client?.let {
            NaviconActivityManager.getInstance()
                    .showOrderOfCustomer(activity as Activity?, event.customerGuid, it.fullName)
        }
    }

    private fun doShowEvents() {
        val activity = activity as Activity?
        val intent = Intent(activity, EventListActivity::class.java)
        // The category filter is added only for non-relational events, mirroring the count in
        // fillEventsComponent; the client guid is added whenever a client is present.
        event.client?.let { intent.putExtra("clientGuid", it.guid) }
        if (!event.isRelationalEvent()) {
            intent.putExtra("eventCategoryGuid", event.eventCategoryGuid)
        }
        // request code of the events history screen
        activity!!.startActivityForResult(intent, ActivityRequestCode.EVENTS_LIST_ACTIVITY)
    }

    private fun initRelationClickListener(rootView: View, relationResId: Int) {
        val relationRowViews = rootView.findViewById<View>(relationResId)
        val relatedRowArrow = relationRowViews.findViewById<View>(R.id.secondPartOfTheRow)
        // The safe call leaves the row without a listener when it has no secondPartOfTheRow child.
        relatedRowArrow?.setOnClickListener(relationClickListener)
    }

    private fun colorEnableRow(rootView: View, relationResId: Int) {
        val relationRowViews = rootView.findViewById<View>(relationResId)
        val relatedRowView = relationRowViews.findViewById<View>(R.id.secondPartOfTheRow)
        ColorHelper.setRowBackgroundColor(activity as Context?, relatedRowView, true)
    }
}
