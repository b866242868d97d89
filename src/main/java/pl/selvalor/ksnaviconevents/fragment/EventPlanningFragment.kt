/*
 * Shows a single-day WeekView of EventObject items for a chosen date and lets the user open, plan
 * and create events from it. selectDate is the central path: it stores selectedDate, scrolls the
 * view and asks the view model for that day's events. The view model's events LiveData feeds the
 * calendar through the observer set up in setupWeekview. onResume, the arrow buttons and the date
 * picker all go through selectDate. The floating button checks a user right, then opens a
 * new-event screen whose start time is derived from the day's events.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.alamkanak.weekview.WeekView
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.rey.material.widget.FloatingActionButton
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.RightDAO
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity
import pl.selvalor.ksnaviconevents.data.EventsDatabase
import pl.selvalor.ksnaviconevents.data.model.EventObject
import pl.selvalor.ksnaviconevents.utils.observe


class EventPlanningFragment : NaviconCommonFragment() {

    /**
     * Looked up in the activity's layout, not the fragment's own view, and only on first access,
     * so the first use must come after the activity holds R.id.weekView; a null result is cached
     * too and turns every later call into a no-op.
     */
    private val weekView: WeekView<EventObject>? by lazy {
        requireActivity().findViewById<WeekView<EventObject>>(R.id.weekView) }

    /**
     * context!! means the first access must happen while the fragment is attached.
     */
    private val viewModel: ViewModel by lazy {
        ViewModel(EventsDatabase(context!!))
    }

    private val MENU_ACTION_SEARCH = 123
    private val MENU_ACTION_COPY_PLAN_OF_DAY = 567

    /**
     * Starts at the current time; onResume reloads from it, so returning to the fragment keeps the
     * last chosen day.
     */
    var selectedDate: Date = Date()


    private val onNewEventButtonClickListener = View.OnClickListener {
        startNewEventActivity(activity!!)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_event_planning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWeekview()
        setupCreateNewActivityButton()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        resetMenuSequenceId()
        addItemToMenu(menu, MENU_ACTION_COPY_PLAN_OF_DAY, R.drawable.ic_copy, R.string.search)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * For a calendar at 14:30 on some day, the range sent to fetchEvents runs from 00:00:00 to
     * 23:59:59 of that same day, whatever its time of day. Calendar.set with these fields leaves
     * MILLISECOND as taken from getInstance.
     */
    fun selectDate(calendar: Calendar) {
        selectedDate = calendar.time
        weekView?.goToDate(calendar)

        val startCalendar = Calendar.getInstance()
        startCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0)

        val endCalendar = Calendar.getInstance()
        endCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59)

        viewModel.fetchEvents(startCalendar, endCalendar)
    }

    fun setupWeekview() {

        // Only one day is visible, so the previous and next buttons move the view by one day.
        weekView?.setNumberOfVisibleDays(1)
        weekView?.goToCurrentTime()

        // Bound to the view lifecycle, so the observer goes away when the view is destroyed; each
        // emission replaces the events shown.
        viewModel.events.observe(viewLifecycleOwner, { events ->
            weekView?.submit(events)
        })


        weekView?.setOnLoadMoreListener { startDate, endDate ->
        }

        // Events flagged as being in realization open the editable realization screen, others open
        // the details screen; both pass the guid and use request code 240.
        weekView?.setOnEventClickListener { event: EventObject, eventRect: RectF ->
            if (event.event.isEventAtRealization) {
                val intent = Intent(activity, EventRealizationActivity::class.java)
                intent.putExtra("isEditable", true)
                intent.putExtra("eventGuid", event.event.guid)
                startActivityForResult(intent, 240)
            } else {
                val intent = Intent(activity, EventDetailsActivity::class.java)
                intent.putExtra("eventGuid", event.event.guid)
                startActivityForResult(intent, 240)
            }


        }

        weekView?.setOnEventLongClickListener { event: EventObject, eventRect: RectF ->
        }

        weekView?.setOnEmptyViewClickListener { dateTime: Calendar ->
        }

        view!!.findViewById<ImageView>(R.id.previousWeekButton).setOnClickListener {
            // checkNotNull throws IllegalStateException when weekView or its first visible date is
            // null. The returned calendar is shifted back one day and then handed to selectDate.
            val firstVisibleDate = checkNotNull(weekView?.firstVisibleDate)
            firstVisibleDate.add(Calendar.DAY_OF_MONTH, -1)
            selectDate(firstVisibleDate)
        }

        view!!.findViewById<ImageView>(R.id.nextWeekButton).setOnClickListener {
            val firstVisibleDate = checkNotNull(weekView?.firstVisibleDate)
            firstVisibleDate.add(Calendar.DAY_OF_MONTH, 1)
            selectDate(firstVisibleDate)

        }

        view!!.findViewById<Button>(R.id.dateButton).setOnClickListener {

            // Only day, month and year are pickable. The dialog always opens on today rather than
            // on selectedDate.
            val builder = SingleDateAndTimePickerDialog.Builder(context)
                    .displayMinutes(false)
                    .displayHours(false)
                    .displayDays(false)
                    .displayMonth(true)
                    .displayYears(true)
                    .displayDaysOfMonth(true)
                    .setTimeZone(TimeZone.getDefault())
                    .title("Wybierz datę")
            builder.backgroundColor(view!!.resources.getColor(R.color.white_color))
                    .mainColor(view!!.resources.getColor(R.color.tab_color))
                    .defaultDate(Date())
                    .listener(object : SingleDateAndTimePickerDialog.Listener {
                        override fun onDateSelected(date: Date) {
                            // Any time part of the picked date is irrelevant to the fetched range,
                            // since selectDate always covers the whole day.
                            val calnedar = Calendar.getInstance()
                            calnedar.time = date
                            selectDate(calnedar)
                        }
                    })
                    .display()



        }

    }


    override fun onResume() {
        super.onResume()
            // Runs on every resume, so changes made in the details or realization screens show up
            // after returning.
            val calendar = Calendar.getInstance()
            calendar.time = selectedDate
            selectDate(calendar)

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun setupCreateNewActivityButton() {
        view!!.findViewById<FloatingActionButton>(R.id.newEventButton).setOnClickListener(onNewEventButtonClickListener)
    }

    private fun startNewEventActivity(activity: FragmentActivity) {
        // A null right for this shortcut means the user may not create events, so only an
        // informational dialog is shown.
        if (RightDAO().getRighByShortcut("EVENTCRT") == null) {
            DialogHelper.showDialogOk(activity, "", getString(R.string.dialog_create_event_no_rights))
        } else {
            val intent = Intent(activity, EventDetailsActivity::class.java)
            intent.putExtra("isEditable", true)
            intent.putExtra("isNewObject", true)
            intent.putExtra("isNewObject", true)

            // Reads the selected day's events straight from EventDAO, separately from the view
            // model.
            var eventsForDates: List<Event> = EventDAO().getEventsForDates(
                DateTimeHelper.startOfDay(selectedDate),
                DateTimeHelper.endOfDay(selectedDate),
                null
            )

            // The new event starts after the end of the first event of the selected day
            if (eventsForDates.size > 0) {
                // Only the first event in the DAO's list is used. Its realization end time is
                // preferred, else its planned dateTimeTo, and the interval is added in
                // milliseconds: an end of 10:00 plus an interval of 900000 gives 10:15.
                val event = eventsForDates.first()

                if (event.realizationDateTimeTo != null) {
                    intent.putExtra(
                        "startEventDate",
                        eventsForDates.first().realizationDateTimeTo!!.time + event.defaultTimeIntervalBeforeEvent()
                    )
                } else {
                    intent.putExtra(
                        "startEventDate",
                        eventsForDates.first().dateTimeTo!!.time + event.defaultTimeIntervalBeforeEvent()
                    )
                }


            } else {
                // With no events that day, the start is selectedDate itself, including the time of
                // day it was set with.
                intent.putExtra("startEventDate", selectedDate.time)
            }


            startActivityForResult(intent, ActivityRequestCode.EVENT_DETAILS_ACTIVITY)
        }
    }
}
