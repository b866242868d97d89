/*
 * Shows one Event as a form of labelled rows and lets the user edit it in place. onCreateView
 * inflates the layout, and fillViewComponents fills each row from the event, enabling rows and
 * tinting their backgrounds according to isEditable. Tapping a row opens a list dialog for
 * category or status, a double date-time picker for the period, or a separate activity for
 * choosing a client. Their callbacks write the choice straight into the shared event object,
 * redraw the affected rows and set the host activity's result to RESULT_OK. The event and both
 * flags come from the secondary constructor or from the saved-state bundle in onCreate, so they
 * must be set before any view is built.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog
import com.rey.material.widget.Switch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import pl.selvalor.ksandroidcommon.data.CustomAdapter
import pl.selvalor.ksandroidcommon.data.IObjectDescription
import pl.selvalor.ksandroidcommon.helper.ActivityHelper
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryDAO
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.data.ListDialog
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.helper.ColorHelper
import pl.selvalor.ksnaviconcommon.model.DictionaryData
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.EventCategory
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity
import pl.selvalor.ksnaviconfiles.activity.CustomerForEventFragmentActivity

/**
 * The empty primary constructor lets the system recreate the fragment; in that case the fields are
 * restored in onCreate from the bundle written by onSaveInstanceState.
 */
class EventDetailsFragment() : NaviconCommonFragment() {

    /**
     * Every fill method and listener reads and mutates this object, so reading it before the
     * secondary constructor or onCreate has set it throws UninitializedPropertyAccessException.
     */
    private lateinit var event: Event
    /**
     * Decides whether the rows are enabled and which background ColorHelper gives them; it also
     * decides whether the double-visit rows appear at all.
     */
    private var isEditable: Boolean = false
    /**
     * Read only by fillGoToRealizationComponent, where it is one of the two conditions for showing
     * the go-to-realization row.
     */
    private var isNewEvent: Boolean = false

    constructor(event: Event, isEditable: Boolean, isNewEvent: Boolean) : this() {
        this.event = event
        this.isEditable = isEditable
        this.isNewEvent = isNewEvent
    }

    /**
     * The dialogs are kept in fields so their dismiss listeners can read the selected item after
     * the dialog closes.
     */
    private var eventCategoryMenuDialog: ListDialog? = null
    private var statusMenuDialog: ListDialog? = null
    /**
     * Changed only by the go-to-realization switch; it starts false, so that switch first shows
     * unchecked.
     */
    var goToRealizationAfterSave: Boolean = false

    /**
     * Runs whenever the category dialog closes, including when nothing was picked; only the block
     * that applies the category depends on a selection.
     */
    private val onEventCategoryDialogDismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            if (eventCategoryMenuDialog != null) {
                val selectedItem = eventCategoryMenuDialog!!.selectedItem

                if (selectedItem != null) {

                    val eventCategory = selectedItem as EventCategory

                    // The subject text is replaced with the category name, so any subject typed
                    // earlier is lost on every new selection.
                    event.eventCategoryGuid = eventCategory.guid
                    event.subject = eventCategory.name

                    // Client links are cleared for non-relational events, so the client, address,
                    // category and GPS rows refilled below show their non-client state.
                    if (!event.isRelationalEvent()) {
                        event.addressGuid = null
                        event.clientAddress = null
                        event.client = null
                        event.customerGuid = null
                    }

                    ActivityHelper.setTextViewText(view, R.id.subject, R.id.valueTextView, eventCategory.name)
                    activity?.setResult(Activity.RESULT_OK)
                }

                // new start: after the first event of that day, or now if that is later
                val eventsForRange = EventDAO().getEventsForDates(DateTimeHelper.startOfDay(event.dateTimeFrom), DateTimeHelper.endOfDay(event.dateTimeFrom), null)
                // The first element that the DAO returns for that day is used as the reference
                // event; an empty day leaves it null and the start falls back to now.
                val eventForActualEvent: Event? = if (eventsForRange.count() > 0) eventsForRange.first() else null
                val actualDate = Date()

                var eventNewDate: Date = actualDate

                // The realization end wins over the planned end. The interval is added to epoch
                // milliseconds, so it is taken as milliseconds. For example, a realization end of
                // 10:00 plus 900000 gives 10:15.
                if (eventForActualEvent != null && eventForActualEvent.realizationDateTimeTo != null) {
                    eventNewDate = Date(eventForActualEvent!!.realizationDateTimeTo!!.time + event.defaultTimeIntervalBeforeEvent())
                } else if (eventForActualEvent != null && eventForActualEvent.dateTimeTo != null) {
                    eventNewDate = Date(eventForActualEvent.dateTimeTo!!.time + event.defaultTimeIntervalBeforeEvent())
                }

                // When the day's first event is this event itself, its own end must not become its
                // new start, so the derived date is skipped.
                val isActualEvent = eventForActualEvent?.guid == event.guid
                // The derived start is used only when that first event is another one and the start
                // lies after now. Otherwise an existing start is moved up to now if it is past, and
                // a missing start becomes now, so the start never stays in the past.
                if (eventForActualEvent != null && !isActualEvent && eventNewDate.after(actualDate)) {
                    event.dateTimeFrom = eventNewDate
                } else if (event.dateTimeFrom != null) {
                    if (event.dateTimeFrom!!.before(actualDate)) {
                        event.dateTimeFrom = actualDate
                    }
                } else {
                    event.dateTimeFrom = actualDate
                }

                // The end is the start plus timeDuration() taken as minutes; for 30 that is
                // 30*60*1000 = 1800000 ms. The !! holds because every branch above leaves
                // dateTimeFrom non-null.
                event.dateTimeTo = Date(event.dateTimeFrom!!.time + (event.timeDuration()*60*1000))

                val activityDao = EventActivityDAO()

                // Both calls run on every dismiss, so the event's activities are rebuilt from its
                // guid even when the category did not change.
                activityDao.removeEventActivitiesForEvent(event.guid)
                activityDao.createEventActivitiesForEvent(event.guid)

                // Only the rows that depend on category, client or dates are redrawn; these view!!
                // calls throw if the dialog closes after the fragment's view has been destroyed.
                fillClientComponents(view!!)
                fillAddressComponent(view!!)
                fillCustomerCategoryComponents(view!!)
                fillDateOfEventComponents(view!!)
                fillGPSVerficationComponent(view!!)

                (activity as EventDetailsActivity).refreshPages()
            }
        }
    }

    private val onEventCategoryChooseButtonClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The DAO result is forced non-null, so a null list crashes before the dialog opens.
            val eventCategoryList = EventCategoryDAO().getActiveEventCategories()!!

            val eventCats = listOf("1", "2")

            // Rows are labelled through getEventCategoriesObjectDescription, which returns each
            // category's name.
            val adapter = CustomAdapter(context, eventCategoryList, getEventCategoriesObjectDescription())

            //to preselect chosen event category in list
            var index = 0

            // Marks only the first category whose guid matches the event; if none matches, the
            // list opens with nothing preselected.
            for (eventCategory in eventCategoryList) {
                if (event.eventCategoryGuid == eventCategory.guid) {
                    adapter.setIsSelected(index, true)
                    break
                }
                index += 1
            }

            // The dialog is stored before the listener is attached and before show(), so
            // onEventCategoryDialogDismissListener can read the same instance.
            eventCategoryMenuDialog = ListDialog(context, resources.getString(R.string.kind_of_event_list), adapter, false)
            eventCategoryMenuDialog!!.setOnDismissListener(onEventCategoryDialogDismissListener)
            eventCategoryMenuDialog!!.show()
        }

    }

    /**
     * Unlike the category dialog, closing this one only records the status; dates and other rows
     * stay untouched.
     */
    private val onStatusDialogDismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {

            // The !! holds because the click listener assigns statusMenuDialog before showing it;
            // the nullable cast lets a dismiss without a selection fall through.
            val selectedItem = statusMenuDialog!!.selectedItem
            val dictionaryData = selectedItem as DictionaryData?

            if (dictionaryData != null) {
                // Both the guid and the object are set, because fillStatusOfEventComponents reads
                // event.status, not the guid.
                event.statusGuid = dictionaryData.guid
                event.status = dictionaryData

                ActivityHelper.setTextViewText(view, R.id.status, R.id.valueTextView, dictionaryData.dictionaryEntryAbbreviation)
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    private val onStatusChooseButtonClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Offers only the three status codes chosen in getAvailableEventStatusDictionary, not
            // the whole status dictionary.
            val statusList = getAvailableEventStatusDictionary()
            val adapter = CustomAdapter(context, statusList, getStatusesObjectDescription())

            //to preselect chosen event status in list
            var index = 0

            for (status in statusList) {
                if (event.statusGuid == status.guid) {
                    adapter.setIsSelected(index, true)
                    break
                }
                index += 1
            }
            statusMenuDialog = ListDialog(context, resources.getString(R.string.status_of_event_list), adapter, false)
            statusMenuDialog!!.setOnDismissListener(onStatusDialogDismissListener)
            statusMenuDialog!!.show()
        }

    }

    /**
     * Opens a two-tab picker for the start and end. The dates are moved forward before the picker
     * is built, so it never opens on a past start.
     */
    private val onEventDateChooseButtonClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val actualTs = Date();

            // Both dates are forced non-null, so an event without dates throws here. With now at
            // 09:00, a start of 08:00 becomes 09:00.
            if (event.dateTimeFrom!!.before(actualTs)) {
                event.dateTimeFrom = actualTs
            }

            // The end is recomputed only when it is itself past. A start of 08:00 with an end of
            // 10:00 at 09:00 keeps 10:00, while an end of 08:30 becomes 09:00 plus the duration.
            if (event.dateTimeTo!!.before(actualTs)) {
                event.dateTimeTo = Date(event.dateTimeFrom!!.time + (event.timeDuration()*60*1000))
            }

            // The precision flag drives all four hour and minute switches, so date-only events are
            // picked without a time of day.
            val pickerBuilder = DoubleDateAndTimePickerDialog.Builder(context)
                    .setTab0DisplayMinutes(event.isDateTimePrecistionForEvent())
                    .setTab1DisplayMinutes(event.isDateTimePrecistionForEvent())
                    .setTab0DisplayHours(event.isDateTimePrecistionForEvent())
                    .setTab1DisplayHours(event.isDateTimePrecistionForEvent())
                    .minutesStep(1)
                    .setTimeZone(TimeZone.getDefault())

                    .title("Termin zdarzenia")
                    .tab0Text("Początek")
                    .tab1Text("Koniec")

                    .tab0Date(event.dateTimeFrom)
                    .tab1Date(event.dateTimeTo)

                    .backgroundColor(this@EventDetailsFragment.view!!.resources.getColor(R.color.white_color))
                    .mainColor(this@EventDetailsFragment.view!!.resources.getColor(R.color.tab_color))
                    .secondDateAfterFirst(true)

                    .titleTextColor(this@EventDetailsFragment.view!!.resources.getColor(R.color.white_color))
                    .listener(object : DoubleDateAndTimePickerDialog.Listener {
                        // The picker's list is checked for two entries before index 0 is used as
                        // the start and index 1 as the end.
                        override fun onDateSelected(dates: List<Date>) {
                            if (dates.size >= 2) {
                                event.dateTimeFrom = dates[0]
                                event.dateTimeTo = dates[1]

                                // The picker can return after the view is gone, so the row is
                                // refreshed only when a view exists, while the event is still
                                // updated.
                                if (this@EventDetailsFragment.view != null)  {
                                    fillDateOfEventComponents(this@EventDetailsFragment.view!!)
                                }
                                activity?.setResult(Activity.RESULT_OK)
                            }
                        }
                    })

            // Only relational events are limited to dates from now on; other events can be moved
            // into the past through the picker.
            if (event.isRelationalEvent()) {
                pickerBuilder.minDateRange(actualTs).mustBeOnFuture()
            }

            pickerBuilder.display()
        }
    }

    /**
     * The client picker is started from the host activity, so its result goes to the activity's
     * onActivityResult and not to this fragment's.
     */
    private val onClientChooseButtonClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val selectClientIntent = Intent(activity as Context, CustomerForEventFragmentActivity::class.java)

            activity!!.startActivityForResult(selectClientIntent, ActivityRequestCode.CUSTOMER_FOR_EVENT_ACTIVITY)

        }
    }

    /**
     * The bundle is non-null only when the system restores the fragment, so a first creation keeps
     * the constructor's values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back what its constructor was given.
        savedInstanceState?.let {
            event = it.getSerializable("event") as Event
            isEditable = it.getBoolean("isEditable")
            isNewEvent = it.getBoolean("isNewEvent")
        }
    }

    /**
     * Event is stored as a Serializable, so everything it holds must be serializable for saving to
     * succeed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("event", event)
        outState.putBoolean("isEditable", isEditable)
        outState.putBoolean("isNewEvent", isNewEvent)
    }

    /**
     * The layout is filled before it is returned, so the rows show the event as soon as the view
     * appears.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val returnView = inflater.inflate(R.layout.fragment_event_details, container, false)

        fillViewComponents(returnView)
        return returnView
    }

    /**
     * Fills every row from the current event state; fillKindOfEventComponents and
     * fillStatusOfEventComponents force subject and status non-null, so both must be set first.
     */
    fun fillViewComponents(view: View) {
        fillKindOfEventComponents(view)
        fillDateOfEventComponents(view)
        fillSeparatorsComponents(view)
        fillClientComponents(view)
        fillAddressComponent(view)
        fillCustomerCategoryComponents(view)
        fillStatusOfEventComponents(view)
        fillDoubleVisitComponent(view)
        fillGPSVerficationComponent(view)
        fillGoToRealizationComponent(view)
        fillCommentComponents(view)
    }

    /**
     * Does nothing while the fragment has no view, so callers need not check the lifecycle first.
     */
    fun fillViewComponents() {
        if (view != null) {
            fillViewComponents(view!!)
        }
    }

    /**
     * Sets the title, value and hint of the category row; a null subject throws because of the !!.
     */
    private fun fillKindOfEventComponents(view: View) {

        ActivityHelper.setTextViewText(view, R.id.subject, R.id.titleTextView, R.string.kind_of_event)

        ActivityHelper.setTextViewText(view, R.id.subject, R.id.valueTextView, event.subject!!)
        ActivityHelper.setTextViewHint(view, R.id.subject, R.id.valueTextView, getString(R.string.hint_tap_to_select_kind_of_event))

        val subjectView = view.findViewById<View>(R.id.subject)
        subjectView.setOnClickListener(onEventCategoryChooseButtonClickListener)
        subjectView.isEnabled = isEditable
        ColorHelper.setRowBackgroundColor(context, subjectView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, isEditable)
    }

    /**
     * Internal so other classes in the module can redraw the dates after changing them.
     */
    internal fun fillDateOfEventComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.date_of_event, R.id.titleTextView, R.string.date_of_event)
        // Both formats use the device's default locale and time zone; date-only events drop the
        // time part, for example 2024-03-05 instead of 2024-03-05 14:30.
        var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        if (!event.isDateTimePrecistionForEvent()) {
            sdf = SimpleDateFormat("yyyy-MM-dd")
        }
        var dateOfEvent: String = ""

        // A completed event with both realization times shows when it really took place, not its
        // planned range.
        if (event.isEventCompleted && event.realizationDateTimeFrom != null && event.realizationDateTimeTo != null) {
            dateOfEvent = "od ${sdf.format(event.realizationDateTimeFrom!!)}\ndo ${sdf.format(event.realizationDateTimeTo!!)}"
        } else if (event.dateTimeFrom != null) {
            // A start without an end throws, because dateTimeTo is forced non-null here.
            dateOfEvent = "od ${sdf.format(event.dateTimeFrom!!)}\ndo ${sdf.format(event.dateTimeTo!!)}"
        }

        ActivityHelper.setTextViewText(view, R.id.date_of_event, R.id.valueTextView, dateOfEvent)

        val dateOfEventView = view.findViewById<View>(R.id.date_of_event)
        dateOfEventView.setOnClickListener(onEventDateChooseButtonClickListener)

        dateOfEventView.isEnabled = isEditable
        ColorHelper.setRowBackgroundColor(context, dateOfEventView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, isEditable)
    }

    /**
     * The value text is first reset to empty so that the hint chosen below is visible when no
     * client is shown.
     */
    private fun fillClientComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.client, R.id.titleTextView, R.string.client)

        val isRelationalEvent = event.isRelationalEvent()

        ActivityHelper.setTextViewText(view, R.id.client, R.id.valueTextView, "")

        if (isRelationalEvent && event.client != null) {
            // The name and the extension are joined with a space after each passes through
            // TextHelper.notNull.
            ActivityHelper.setTextViewText(view, R.id.client, R.id.valueTextView, String.format("%s %s", TextHelper.notNull(event.client!!.name), TextHelper.notNull(event.client!!.nameExt)))
        } else if (isRelationalEvent) {
            ActivityHelper.setTextViewHint(view, R.id.client, R.id.valueTextView, getString(R.string.hint_tap_to_select_client))
        } else {
            ActivityHelper.setTextViewHint(view, R.id.client, R.id.valueTextView, getString(R.string.hint_event_no_related_with_client))
        }

        val clientView = view.findViewById<View>(R.id.client)

        clientView.setOnClickListener(onClientChooseButtonClickListener)
        // The row accepts taps only for editable relational events; it has the same listener as
        // the address row.
        clientView.isEnabled = isEditable && isRelationalEvent
        ColorHelper.setRowBackgroundColor(context, clientView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, isEditable && isRelationalEvent)
    }

    /**
     * The address row is visible only when the client address has a city; it is always shown
     * disabled with a read-only background.
     */
    private fun fillAddressComponent(view: View) {
        ActivityHelper.setTextViewText(view, R.id.client_address, R.id.titleTextView, R.string.client_address)

        if (event?.clientAddress?.city != null) {
            view.findViewById<View>(R.id.client_address).visibility = View.VISIBLE
            ActivityHelper.setTextViewText(view, R.id.client_address, R.id.valueTextView, AddressHelper.getFromattedAddress(event.clientAddress!!))

            val addressView = view.findViewById<View>(R.id.client_address)

            addressView.setOnClickListener(onClientChooseButtonClickListener)
            addressView.isEnabled = false
            ColorHelper.setRowBackgroundColor(context, addressView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, false)
        } else {
            view.findViewById<View>(R.id.client_address).visibility = View.GONE
            ActivityHelper.setTextViewText(view, R.id.client_address, R.id.valueTextView, "")
        }
    }

    /**
     * The status row shows the status abbreviation; a null status throws because of the !!.
     */
    private fun fillStatusOfEventComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.status, R.id.titleTextView, R.string.status)
        ActivityHelper.setTextViewText(view, R.id.status, R.id.valueTextView, event.status!!.dictionaryEntryAbbreviation)
        val statusView = view.findViewById<View>(R.id.status)

        statusView.setOnClickListener(onStatusChooseButtonClickListener)
        statusView.isEnabled = isEditable
        ColorHelper.setRowBackgroundColor(context, statusView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, isEditable)
    }

    private fun fillGPSVerficationComponent(view: View) {
        if (event.isRelationalEvent()) {
            view.findViewById<View>(R.id.gps_verification).visibility = View.VISIBLE
            ActivityHelper.setTextViewText(view, R.id.gps_verification, R.id.titleTextView, R.string.gps_verification)

            val switchView = view.findViewById<LinearLayout>(R.id.gps_verification)
                    .findViewById<LinearLayout>(R.id.secondPartOfTheRow)
                    .findViewById<Switch>(R.id.switchView)

            // The switch shows on when GPS verification is either suggested or required by the
            // event.
            switchView.isChecked = event.shouldBeGPSVeryfication() || event.mustBeGPSVerification()

            // The switch can be toggled only when verification is not mandatory,
            // canAddNewActivities() is false and the screen is editable; its background follows
            // that result.
            switchView.isEnabled = !event.mustBeGPSVerification() && !event.canAddNewActivities() && isEditable

            ColorHelper.setRowBackgroundColor(context, view.findViewById<LinearLayout>(R.id.gps_verification)
                    .findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, switchView.isEnabled)

            // On the first fill the listener is attached after isChecked is set, so that initial
            // value is not written back through setGPSVerification.
            switchView.setOnCheckedChangeListener(object: Switch.OnCheckedChangeListener {
                override fun onCheckedChanged(view: Switch, isChecked: Boolean) {
                    event.setGPSVerification(isChecked)
                    activity?.setResult(Activity.RESULT_OK)
                }
            })
        } else {
            view.findViewById<View>(R.id.gps_verification).visibility = View.GONE
        }
    }

    private fun fillGoToRealizationComponent(view: View) {
        // The row appears only for planned events opened as new ones, and it stays enabled
        // whatever isEditable says.
        if (event.isEventPlanned && isNewEvent)  {
            view.findViewById<View>(R.id.go_to_realization).visibility = View.VISIBLE
            ActivityHelper.setTextViewText(view, R.id.go_to_realization, R.id.titleTextView, R.string.go_to_realization)

            val switchView = view.findViewById<LinearLayout>(R.id.go_to_realization)
                    .findViewById<LinearLayout>(R.id.secondPartOfTheRow)
                    .findViewById<Switch>(R.id.switchView)

            switchView.isChecked = goToRealizationAfterSave

            switchView.isEnabled = true

            ColorHelper.setRowBackgroundColor(context, view.findViewById<LinearLayout>(R.id.go_to_realization)
                    .findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, true)

            switchView.setOnCheckedChangeListener(object: Switch.OnCheckedChangeListener {
                override fun onCheckedChanged(view: Switch, isChecked: Boolean) {
                    goToRealizationAfterSave = isChecked
                }
            })
        } else {
            view.findViewById<View>(R.id.go_to_realization).visibility = View.GONE
        }
    }

    /**
     * The row is visible only for relational events with a client; proposalCategory is read
     * without a null check.
     */
    private fun fillCustomerCategoryComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.client_category, R.id.titleTextView, R.string.client_category)

        val relationalEvent = event.isRelationalEvent()

        if (relationalEvent && event.client != null) {
            view.findViewById<View>(R.id.client_category).visibility = View.VISIBLE
            var categoryForCustomer = ""
            val customer = event.client
            if (customer != null) {
                categoryForCustomer = customer.proposalCategory.dictionaryEntryAbbreviation
            }

            ActivityHelper.setTextViewText(view, R.id.client_category, R.id.valueTextView, categoryForCustomer)
        } else {
            view.findViewById<View>(R.id.client_category).visibility = View.GONE
            ActivityHelper.setTextViewText(view, R.id.client_category, R.id.valueTextView, "")
        }
    }

    /**
     * The double-visit switch and the accompanying-person row appear only in the read-only state.
     * The person row also needs isVisitWithAttendant to be true.
     */
    private fun fillDoubleVisitComponent(view: View) {
        ActivityHelper.setTextViewText(view, R.id.double_visit_switch, R.id.titleTextView, R.string.double_visit)
        ActivityHelper.setTextViewText(view, R.id.double_visit_value, R.id.titleTextView, R.string.accompanying_person)

        if (isEditable) {
            view.findViewById<View>(R.id.double_visit_switch).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.double_visit_switch).visibility = View.VISIBLE

            val switchView = view.findViewById<LinearLayout>(R.id.double_visit_switch)
                    .findViewById<LinearLayout>(R.id.secondPartOfTheRow)
                    .findViewById<Switch>(R.id.switchView)

            switchView.isChecked = event.isVisitWithAttendant
            switchView.isEnabled = isEditable
            ColorHelper.setRowBackgroundColor(context, view.findViewById<LinearLayout>(R.id.double_visit_switch).findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, switchView.isEnabled)
        }

        if (isEditable || !event.isVisitWithAttendant) {
            view.findViewById<View>(R.id.double_visit_value).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.double_visit_value).visibility = View.VISIBLE

            // The position type is looked up by guid; if nothing is found, the value is cleared
            // and the hint is shown.
            val positionType = DictionaryDataDAO().getDictionaryDataByGuid(event.attendantPositionTypeGuid)

            if (positionType != null) {
                ActivityHelper.setTextViewText(view, R.id.double_visit_value, R.id.valueTextView, positionType.dictionaryEntryAbbreviation)
            } else {
                ActivityHelper.setTextViewText(view, R.id.double_visit_value, R.id.valueTextView, "")
                ActivityHelper.setTextViewHint(view, R.id.double_visit_value, R.id.valueTextView, getString(R.string.hint_tap_to_select_accompanying_person))
            }

            val attendantView = view.findViewById<View>(R.id.double_visit_value)
            attendantView.isEnabled = isEditable
            ColorHelper.setRowBackgroundColor(context, attendantView.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout, isEditable)
        }
    }

    /**
     * The comment is written into the field before the watcher is added, so on a first fill the
     * initial text does not pass through the watcher.
     */
    private fun fillCommentComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.comment, R.id.titleTextView, R.string.comment)

        val commentEditText = view.findViewById<View>(R.id.comment).findViewById<EditText>(R.id.editText)
        commentEditText.setText(event.comment)
        commentEditText.isEnabled = isEditable

        val commentView = view.findViewById<View>(R.id.comment)

        // The int overload of setFocusable exists only from API 26, hence the version check;
        // focusable-in-touch-mode is set on all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            commentView.setFocusable(View.FOCUSABLE)
        }

        commentView.isFocusableInTouchMode = true

        val editComment = commentView.findViewById<EditText>(R.id.editText)

        editComment.clearFocus()

        editComment.addTextChangedListener(getCommentTextWatcher())
    }

    /**
     * Sets the titles of the two section separators.
     */
    private fun fillSeparatorsComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.separatorBasicInfo, R.id.titleTextView, R.string.basic_information)
        ActivityHelper.setTextViewText(view, R.id.separatorAdditionalInfo, R.id.titleTextView, R.string.additional_information)
    }

    private fun getAvailableEventStatusDictionary(): ArrayList<DictionaryData> {

        // The filter keeps the entries whose dictionaryEntryCode is planned, atrealization or
        // canceled, and the query runs against the eventstat dictionary.
        val where = String.format(" NVCDictionaryData.dictionaryEntryCode IN (%s) ", String.format("'%s', '%s', '%s'", "planned", "atrealization", "canceled"))

        return DictionaryDataDAO().getDictionaryDataByDictShortcut("eventstat", where)
    }

    /**
     * Returns the label used for each row of the category list; a null name throws.
     */
    private fun getEventCategoriesObjectDescription(): IObjectDescription {
        return object : IObjectDescription {
            override fun <T> getString(obj: T): String {
                return (obj as EventCategory).name!!
            }
        }
    }

    /**
     * Returns the label used for each row of the status list, the entry abbreviation; a null
     * abbreviation throws.
     */
    private fun getStatusesObjectDescription(): IObjectDescription {
        return object : IObjectDescription {
            override fun <T> getString(obj: T): String {
                return (obj as DictionaryData).dictionaryEntryAbbreviation!!
            }
        }
    }

    /**
     * Every edit is copied into event.comment at once and marks the result OK; the other two
     * callbacks are left empty.
     */
    private fun getCommentTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val commentValue = s.toString()
                event.comment = commentValue
                activity?.setResult(Activity.RESULT_OK)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
    }
}
