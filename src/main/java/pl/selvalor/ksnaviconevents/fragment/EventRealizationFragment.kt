/*
 * Shows one event's realization details as a column of label/value rows and lets the user change
 * its status, double-visit attendant, GPS verification and comment, writing changes to the event
 * model and usually to EventDAO. onCreateView fills every row from the event and then takes a
 * location fix, and the location runnable is registered only between onResume and onPause. Status
 * and attendant rows open ListDialog pickers whose dismiss listeners read the selection, update
 * the event and row text, and call setResult(RESULT_OK) on the host activity. The caller sees the
 * change through that result; accepting or cancelling the event also closes the host.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.rey.material.widget.Switch

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import pl.selvalor.ksandroidcommon.data.CustomAdapter
import pl.selvalor.ksandroidcommon.data.IObjectDescription
import pl.selvalor.ksandroidcommon.helper.ActivityHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.data.ListDialog
import pl.selvalor.ksnaviconcommon.gps.GpsManager
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.helper.ColorHelper
import pl.selvalor.ksnaviconcommon.model.DictionaryData
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.EventCategory
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity
import pl.selvalor.ksnaviconevents.activity.MapsActivity

/**
 * The no-argument constructor exists for the system to recreate the fragment; on first creation it
 * must be built through the two-argument constructor, or event stays uninitialized until onCreate
 * restores it from the saved bundle.
 */
class EventRealizationFragment() : NaviconCommonFragment() {

    private lateinit var event: Event
    /**
     * Controls whether the status, attendant, double-visit switch and comment rows accept input;
     * read-only rows get the non-editable background colour.
     */
    private var isEditable: Boolean = false

    constructor(event: Event, isEditable: Boolean) : this() {
        this.event = event
        this.isEditable = isEditable
    }

    private var accompanyingPersonsMenuDialog: ListDialog? = null
    private var eventCategoryMenuDialog: ListDialog? = null
    /**
     * Created anew on each click on the status row, and read back in
     * onStatusDialogDismissListener, which must only run after that click has assigned it.
     */
    var statusMenuDialog: ListDialog? = null

    /**
     * Most recent fix received through onLocationChange; starts null, so the first callback only
     * stores a fix.
     */
    private var lastLocation: Location? = null

    /**
     * Registered with the GPS manager in onResume and removed in onPause, so fixes are applied
     * only while the fragment is resumed; a null last-known location is ignored entirely.
     */
    private val onLocationChange = Runnable {
        val location = getLastLocation()
        location?.let {
            if (lastLocation != null && it.provider.equals(LocationManager.GPS_PROVIDER)) {
                val newIsGpsLocation = !lastLocation?.provider.equals(LocationManager.GPS_PROVIDER)
            }

            // save current location
            lastLocation = location
            // Every non-null fix is persisted at once through updateEventLocation, overwriting or
            // clearing the event's coordinates.
            updateEventLocation(lastLocation)
        }
    }

    /**
     * Decides what the picked status means: "canceled" and "completed" end in a confirmation
     * dialog or a blocking message, any other code just updates the status in memory. A dismiss
     * with no selection does nothing.
     */
    private val onStatusDialogDismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            val data = statusMenuDialog!!.getSelectedItem() as DictionaryData?
            data?.let {
                // Runs for every "completed" pick before the checks below, so
                // hasUnrealizedObligatoryActivity and the rest read the event as it stands after
                // this call.
                if (data.getDictionaryEntryCode() == "completed") {
                    event.updateEventActivities()
                }
                if (data.getDictionaryEntryCode() == "canceled") {
                    val positiveDialoButtonClick = object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Cancellation is persisted right away and the host is finished, so
                            // the status row text set below is only seen if the activity has not
                            // closed yet.
                            event.cancelEvent()
                            EventDAO().updateObject(event)
                            ActivityHelper.setTextViewText(
                                view,
                                R.id.status,
                                R.id.valueTextView,
                                data.getDictionaryEntryAbbreviation()
                            )

                            activity?.let {
                                it.setResult(Activity.RESULT_OK)
                            }
                            activity?.let {
                                it.finish()
                            }
                        }
                    }
                    val dialog = DialogHelper.createDialogYesNo(
                        context,
                        getString(R.string.dialog_title_event_cancellation),
                        getString(R.string.dialog_cancel_event_without_orders),
                        true,
                        positiveDialoButtonClick,
                        null
                    )

                    dialog.show()
                } else if (data.getDictionaryEntryCode() == "completed" && event.hasUnrealizedObligatoryActivity()) {
                    DialogHelper.showDialogOk(
                        context,
                        getString(R.string.dialog_title_change_status),
                        getString(R.string.dialog_cant_accept_event_with_unrealized_obligatory_activities)
                    )
                } else if (data.getDictionaryEntryCode() == "completed" && event.isVisitWithAttendant && event.attendantPositionTypeGuid == null) {
                    DialogHelper.showDialogOk(
                        context,
                        getString(R.string.dialog_title_change_status),
                        getString(R.string.dialog_cant_accept_event_without_select_person_for_double_visit)
                    )
                } else if (data.getDictionaryEntryCode() == "completed") {

                    val positiveDialoButtonClick = object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Accepting is persisted before the result is set, so the caller reads
                            // an already-saved event.
                            event.acceptEvent()
                            EventDAO().updateObject(event)

                            this@EventRealizationFragment.activity?.let {
                                it.setResult(Activity.RESULT_OK)
                            }

                            // Events that require GPS verification open MapsActivity with the
                            // event guid before the host finishes, so the map screen follows the
                            // closed details screen.
                            if (event.shouldBeGPSVeryfication()) {
                                val intent = Intent(context, MapsActivity::class.java)
                                intent.putExtra(
                                    "eventGuid",
                                    event.getGuid()
                                )
                                startActivity(intent)
                            }

                            activity?.let {
                                it.finish()
                            }
                        }
                    }
                    val dialog = DialogHelper.createDialogYesNo(
                        context,
                        getString(R.string.dialog_title_change_status),
                        getString(R.string.dialog_confirm_accept_event),
                        true,
                        positiveDialoButtonClick,
                        null
                    )

                    dialog.show()

                } else {
                    // Any other status (e.g. "atrealization") changes only the in-memory event
                    // here; no DAO update happens in this branch.
                    event.statusGuid = data.getGuid()
                    event.status = data
                    ActivityHelper.setTextViewText(
                        view,
                        R.id.status,
                        R.id.valueTextView,
                        data.getDictionaryEntryAbbreviation()
                    )

                    activity?.let {
                        it.setResult(Activity.RESULT_OK)
                    }
                }
            }
        }
    }

    /**
     * Continues only when the GPS check passes. The GPS service is started once, if GPS is enabled
     * and the service is not running yet. The position is then written even if it is null, and a null
     * position clears the stored coordinates.
     */
    private fun doLocalize() {
        // A false return from the GPS check stops here, leaving the event's stored coordinates
        // untouched.
        if (GpsManager.checkGpsEnabledWithQuestion(activity)) {
            if (GpsManager.isGPSEnabled()) {
                if (NaviconApplication.getInstance().getGpsManager()?.isServiceStarted() != true) {
                    NaviconApplication.getInstance().startGpsService()
                }
            }
            // Passing a null location clears the coordinates, so an event with no fix yet is saved
            // without stale values.
            updateEventLocation(getLastLocation())
        }
    }

    private fun getLastLocation(): Location? {
        // get last location
        return NaviconApplication.getInstance().getGpsManager()?.getLastKnownLocation()
    }

    /**
     * Stores coordinates only when the event needs GPS verification and a fix exists; every other
     * case clears them, and both branches persist the event. Coordinates are kept as
     * micro-degrees, e.g. longitude 21.012345 becomes 21012345L.
     */
    private fun updateEventLocation(location: Location?) {
        if (event.shouldBeGPSVeryfication() && location != null) {
            event.longitude = (location.longitude * 1e6).toLong()
            event.latitude = (location.latitude * 1e6).toLong()
            event.gpsAccuracy = location.accuracy.toDouble()

            EventDAO().updateObject(event)
        } else {
            event.longitude = null
            event.latitude = null
            event.gpsAccuracy = null

            EventDAO().updateObject(event)
        }
    }

    /**
     * The keys "event" and "isEditable" must match those written in onSaveInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back what its constructor was given.
        savedInstanceState?.let {
            event = it.getSerializable("event") as Event
            isEditable = it.getBoolean("isEditable")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Event must be Serializable for this to work; the whole object is stored, including
        // unsaved edits such as the comment.
        outState.putSerializable("event", event)
        outState.putBoolean("isEditable", isEditable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_realization, container, false)
        fillViewComponents(view)
        // Runs after the rows are filled, so a fix found here is saved without being shown in any
        // row.
        doLocalize()
        return view
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume; without this removal the runnable would keep updating the event
        // while the fragment is paused.
        NaviconApplication.getInstance().getGpsManager()?.removeOnLocationRunnable(onLocationChange)
    }

    override fun onResume() {
        super.onResume()
        NaviconApplication.getInstance().getGpsManager()?.addOnLocationRunnable(onLocationChange)
    }

    /**
     * Fills every row from the current event state; calling it again reapplies values, visibility
     * and enabled states.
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
        fillCommentComponents(view)
    }


    /**
     * Does nothing before onCreateView or after the view is destroyed, because view is null then.
     */
    fun fillViewComponents() {
        this.view?.let {
            fillViewComponents(view!!)
        }
    }

    private fun fillKindOfEventComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.subject, R.id.titleTextView, R.string.kind_of_event)
        // Subject must be non-null here; the row is display-only, so the hint only shows when the
        // subject is empty.
        ActivityHelper.setTextViewText(view, R.id.subject, R.id.valueTextView, event.subject!!)
        ActivityHelper.setTextViewHint(
            view,
            R.id.subject,
            R.id.valueTextView,
            getString(R.string.hint_tap_to_select_kind_of_event)
        )

        val layout = view.findViewById<View>(R.id.subject)
        // The kind-of-event row is disabled regardless of isEditable.
        layout.setEnabled(false)

        val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

        ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, false)
    }


    private fun fillDateOfEventComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.date_of_event, R.id.titleTextView, R.string.date_of_event)

        // Times are shown only for events with date-time precision; otherwise both ends use the
        // date-only pattern.
        var df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        if (!event.isDateTimePrecistionForEvent()) {
            df = SimpleDateFormat("yyyy-MM-dd")
        }
        var value: String = ""

        if (event.realizationDateTimeFrom != null) {
            // With no start date the value begins with a newline and the "do" line, so only the
            // end is shown.
            value = "od " + df.format(event.realizationDateTimeFrom!!)
        }

        if (event.realizationDateTimeTo != null) {
            value = value + "\ndo " + df.format(event.realizationDateTimeTo!!)
        } else {
            // A missing end date is shown as the R.string.text_actual text rather than left blank.
            value = value + "\ndo " + getText(R.string.text_actual)
        }

        ActivityHelper.setTextViewText(view, R.id.date_of_event, R.id.valueTextView, value)

        val layout = view.findViewById<View>(R.id.date_of_event)
        layout.setEnabled(false)

        val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

        ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, false)
    }

    private fun fillClientComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.client, R.id.titleTextView, R.string.client)

        val isRelationalEvent = event.isRelationalEvent()

        // Cleared first so a hint set below can show and no earlier client name remains after a
        // refresh.
        ActivityHelper.setTextViewText(view, R.id.client, R.id.valueTextView, "")

        // The check is on getFullName, but the text shown is name and nameExt joined by a space,
        // with TextHelper.notNull applied to each.
        if (event.client?.getFullName() != null) {
            val value = String.format("%s %s", TextHelper.notNull(event.client!!.getName()), TextHelper.notNull(event.client!!.getNameExt()))

            ActivityHelper.setTextViewText(
                view,
                R.id.client,
                R.id.valueTextView,
                value
            )
        } else if (isRelationalEvent) {
            ActivityHelper.setTextViewHint(
                view,
                R.id.client,
                R.id.valueTextView,
                getString(R.string.hint_tap_to_select_client)
            )
        } else {
            ActivityHelper.setTextViewHint(
                view,
                R.id.client,
                R.id.valueTextView,
                getString(R.string.hint_event_no_related_with_client)
            )
        }

        val layout = view.findViewById<View>(R.id.client)
        layout.setEnabled(false)

        val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

        ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, false)
    }

    private fun fillAddressComponent(view: View) {
        val city = event.clientAddress?.getCity()
        // The address row appears only when the client address has a city; otherwise it is hidden
        // and its text emptied, so a refresh after the client is removed leaves no old address.
        if (city != null) {
            view.findViewById<View>(R.id.client_address).visibility = View.VISIBLE
            ActivityHelper.setTextViewText(view, R.id.client_address, R.id.titleTextView, R.string.client_address)
            ActivityHelper.setTextViewText(
                view,
                R.id.client_address,
                R.id.valueTextView,
                AddressHelper.getFromattedAddress(event.clientAddress)
            )
            val layout = view.findViewById<View>(R.id.client_address)
            layout.setEnabled(false)

            val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

            ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, false)

        } else {
            view.findViewById<View>(R.id.client_address).visibility = View.GONE
            ActivityHelper.setTextViewText(view, R.id.client_address, R.id.titleTextView, R.string.client_address)
            ActivityHelper.setTextViewText(view, R.id.client_address, R.id.valueTextView, "")
        }
    }


    private fun fillStatusOfEventComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.status, R.id.titleTextView, R.string.status)
        // Status must be non-null; an event without a status fails here while the view is built.
        val statusValue = event.status!!.getDictionaryEntryAbbreviation()
        ActivityHelper.setTextViewText(view, R.id.status, R.id.valueTextView, statusValue)

        val layout = view.findViewById<View>(R.id.status)
        // The listener is attached even when read-only; setEnabled(isEditable) is what keeps
        // clicks from opening the picker.
        layout.setOnClickListener(onStatusChooseButtonClickListener)
        layout.setEnabled(isEditable)

        val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

        ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, isEditable)
    }

    private fun fillDoubleVisitComponent(view: View) {
        // visit with 2nd person
        ActivityHelper.setTextViewText(view, R.id.double_visit_switch, R.id.titleTextView, R.string.double_visit)
        ActivityHelper.setTextViewText(view, R.id.double_visit_value, R.id.titleTextView, R.string.accompanying_person)

        // The switch is shown for relational events, and also for others that already have a
        // double visit set, so an existing attendant flag can still be seen.
        if (event.isRelationalEvent() || event.isVisitWithAttendant) {
            view.findViewById<View>(R.id.double_visit_switch).visibility = View.VISIBLE

            val linearLayout = view.findViewById<LinearLayout>(R.id.double_visit_switch)
            val secondPartOfTheRowLayout = linearLayout.findViewById<LinearLayout>(R.id.secondPartOfTheRow)
            val switchView: Switch = secondPartOfTheRowLayout.findViewById<Switch>(R.id.switchView)
            switchView.setChecked(event.isVisitWithAttendant)
            switchView.setEnabled(isEditable)

            val wrapper = linearLayout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout
            ColorHelper.setRowBackgroundColor(context, wrapper, switchView.isEnabled)

            switchView.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
                override fun onCheckedChanged(view: Switch, isChecked: Boolean) {
                    // Turning the switch off also drops the chosen attendant position, and the
                    // method calls itself again to show or hide the attendant row to match.
                    event.isVisitWithAttendant = isChecked
                    if (!event.isVisitWithAttendant)
                        event.attendantPositionTypeGuid = null

                    fillDoubleVisitComponent(this@EventRealizationFragment.view!!)
                }
            })
        } else {
            view.findViewById<View>(R.id.double_visit_switch).visibility = View.GONE
        }

        // The attendant row follows isVisitWithAttendant only, independent of whether the switch
        // row is shown.
        if (event.isVisitWithAttendant) {
            view.findViewById<View>(R.id.double_visit_value).visibility = View.VISIBLE

            val dao = DictionaryDataDAO()

            // A guid with no matching dictionary entry, or a null guid, falls to the hint branch.
            val positionType = dao.getDictionaryDataByGuid(event.attendantPositionTypeGuid)
            if (positionType != null) {
                ActivityHelper.setTextViewText(
                    view,
                    R.id.double_visit_value,
                    R.id.valueTextView,
                    positionType.getDictionaryEntryAbbreviation()
                )
            } else {
                ActivityHelper.setTextViewText(view, R.id.double_visit_value, R.id.valueTextView, "")
                ActivityHelper.setTextViewHint(
                    view,
                    R.id.double_visit_value,
                    R.id.valueTextView,
                    getString(R.string.hint_tap_to_select_accompanying_person)
                )
            }

            val layout = view.findViewById<View>(R.id.double_visit_value)
            layout.setOnClickListener(onVisitDoubleChooseButtonClickListener)
            layout.setEnabled(isEditable)

            val secondPartOfTheRowLayout = layout.findViewById<View>(R.id.secondPartOfTheRow) as LinearLayout

            ColorHelper.setRowBackgroundColor(context, secondPartOfTheRowLayout, isEditable)
        } else {
            view.findViewById<View>(R.id.double_visit_value).visibility = View.GONE
        }
    }

    private fun fillGPSVerficationComponent(view: View) {
        ActivityHelper.setTextViewText(view, R.id.gps_verification, R.id.gpsTitleTextView, R.string.gps_verification)

        // GPS verification is offered only for relational events; others hide the row.
        if (event.isRelationalEvent()) {
            view.findViewById<View>(R.id.gps_verification).visibility = View.VISIBLE

            val linearLayout = view.findViewById<LinearLayout>(R.id.gps_verification)
            val secondPartOfTheRowLayout = linearLayout.findViewById<LinearLayout>(R.id.gpsSecondPartOfTheRow)
            val switchView: Switch = secondPartOfTheRowLayout.findViewById<Switch>(R.id.gpsSwitchView)
            switchView.setChecked(event.shouldBeGPSVeryfication())
            // The switch can be toggled only when GPS verification is not mandatory and
            // canAddNewActivities returns false.
            switchView.setEnabled(!event.mustBeGPSVerification() && !event.canAddNewActivities())

            val wrapper = view.findViewById<LinearLayout>(R.id.gps_verification)
                .findViewById<View>(R.id.gpsSecondPartOfTheRow) as LinearLayout

            ColorHelper.setRowBackgroundColor(context, wrapper, switchView.isEnabled)

            switchView.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
                override fun onCheckedChanged(view: Switch, isChecked: Boolean) {
                    // Changing the setting always clears and persists the stored coordinates; a
                    // new fix is only written by later location callbacks.
                    event.setGPSVerification(isChecked)
                    updateEventLocation(null)
                }
            })
        } else {
            view.findViewById<View>(R.id.gps_verification).visibility = View.GONE
        }
    }

    private fun fillCustomerCategoryComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.client_category, R.id.titleTextView, R.string.client_category)

        // The category row is shown only when the client, its proposal category and that
        // category's abbreviation are all present.
        if (event.client?.getProposalCategory()?.getDictionaryEntryAbbreviation() != null) {
            view.findViewById<View>(R.id.client_category).visibility = View.VISIBLE
            ActivityHelper.setTextViewText(
                view,
                R.id.client_category,
                R.id.valueTextView,
                event.client!!.getProposalCategory()
                    .getDictionaryEntryAbbreviation()
            )
        } else {
            view.findViewById<View>(R.id.client_category).visibility = View.GONE
            ActivityHelper.setTextViewText(view, R.id.client_category, R.id.valueTextView, "")
        }
    }

    private fun fillCommentComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.comment, R.id.titleTextView, R.string.comment)

        val comment = view.findViewById<View>(R.id.comment).findViewById<EditText>(R.id.editText)
        // The field is disabled when read-only but keeps the event's comment text.
        comment.setText(event.comment)
        comment.setEnabled(isEditable)

        val commentView = view.findViewById<View>(R.id.comment).findViewById<TextView>(R.id.editText)
        commentView.clearFocus()
        // Each edit updates event.comment in memory through commentTextWatcher; nothing here saves
        // it through EventDAO.
        commentView.addTextChangedListener(commentTextWatcher)
    }

    private fun fillSeparatorsComponents(view: View) {
        ActivityHelper.setTextViewText(view, R.id.separatorBasicInfo, R.id.titleTextView, R.string.basic_information)
        ActivityHelper.setTextViewText(view, R.id.separatorAdditionalInfo, R.id.titleTextView, R.string.additional_information)
    }

    /**
     * Limits the "eventstat" dictionary to three codes; the filter built is "
     * NVCDictionaryData.dictionaryEntryCode IN ('atrealization', 'completed', 'canceled') ".
     */
    private fun getAvailableEventStatusDictionary(): ArrayList<DictionaryData> {
        val dao = DictionaryDataDAO()
        val whereClause =
            String.format(" NVCDictionaryData.dictionaryEntryCode IN (%s) ", String.format("'%s', '%s', '%s'", "atrealization", "completed", "canceled"))
        return dao.getDictionaryDataByDictShortcut("eventstat", whereClause)
    }

    private fun getAccompanyingPersonsDictionary(): ArrayList<DictionaryData> {
        val dao = DictionaryDataDAO()
        return dao.getDictionaryDataByDictShortcut("visitpos")
    }

    private fun getEventCategoriesObjectDescription(): IObjectDescription {
        return object : IObjectDescription {
            override fun <T> getString(obj: T): String {
                // Labels list items by category name; any other object type or a null name throws.
                return (obj as EventCategory).name!!
            }
        }
    }

    private fun getDictionaryDataObjectDescription(): IObjectDescription {
        return object : IObjectDescription {
            override fun <T> getString(obj: T): String {
                // Dictionary items are listed by abbreviation, which must be non-null.
                return (obj as DictionaryData).getDictionaryEntryAbbreviation()!!
            }
        }
    }

    private val onStatusChooseButtonClickListener: View.OnClickListener = View.OnClickListener {
        val dataItems = getAvailableEventStatusDictionary()
        val adapter = CustomAdapter<DictionaryData>(
            context, dataItems, getDictionaryDataObjectDescription()
        )

        // Marks the current status as selected in the list; when no entry's guid matches, nothing
        // is preselected.
        var index = 0
        for (data in dataItems) {
            if (event.statusGuid == data.getGuid()) {
                adapter.setIsSelected(index, true)
                break
            }
            index ++
        }

        // The status is handled on dismiss rather than on item click, so the result is read
        // through getSelectedItem once the dialog closes.
        statusMenuDialog = ListDialog(
            context,
            resources.getString(R.string.status_of_event_list),
            adapter,
            false
        )
        statusMenuDialog!!.setOnDismissListener(onStatusDialogDismissListener)
        statusMenuDialog!!.show()
    }

    private val onVisitDoubleChooseButtonClickListener: View.OnClickListener = View.OnClickListener {
        val dataItems = getAccompanyingPersonsDictionary()
        val adapter = CustomAdapter<DictionaryData>(
            context, dataItems, getDictionaryDataObjectDescription()
        )

        // Preselects the current attendant position; a null guid matches no entry, so none is
        // marked.
        var index = 0
        for (data in dataItems) {
            if (event.attendantPositionTypeGuid == data.getGuid()) {
                adapter.setIsSelected(index, true)
                break
            }
            index ++
        }

        accompanyingPersonsMenuDialog = ListDialog(
            context,
            resources.getString(R.string.accompanying_persons_list),
            adapter,
            false
        )
        accompanyingPersonsMenuDialog!!.setOnDismissListener(
            onAccompanyingPersonsDialogDismissListener
        )
        accompanyingPersonsMenuDialog!!.show()
    }

    /**
     * Applies a picked event category: subject and category guid change, non-relational categories
     * drop client and address, the end time is recomputed and the event's activities are rebuilt.
     */
    private val onEventCategoryDialogDismissListener: DialogInterface.OnDismissListener =
        object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                // Reads eventCategoryMenuDialog, so that dialog must have been created and shown
                // before this listener runs.
                val category = eventCategoryMenuDialog!!.getSelectedItem() as EventCategory
                category?.let {
                    event.eventCategoryGuid = category.getGuid()
                    event.subject = category.name
                    if (!event.isRelationalEvent()) {
                        event.addressGuid = null
                        event.clientAddress = null
                        event.client = null
                        event.customerGuid = null
                    }

                    ActivityHelper.setTextViewText(view, R.id.subject, R.id.valueTextView, category.name)

                    activity?.let {
                        it.setResult(Activity.RESULT_OK)
                    }
                }

                // End time is start plus timeDuration() minutes in milliseconds; e.g. a duration
                // of 30 gives 30 * 60 * 1000 = 1,800,000 ms after dateTimeFrom.
                event.dateTimeTo = Date(event.dateTimeFrom!!.time + event.timeDuration() * 60 * 1000)

                val dao = EventActivityDAO()

                // Existing activities are removed before new ones are created, so the event does
                // not keep activities of the old category.
                dao.removeEventActivitiesForEvent(event.getGuid())
                dao.createEventActivitiesForEvent(event.getGuid())

                // Only rows that the category change can affect are refilled; the status,
                // double-visit and GPS rows keep their current state.
                fillClientComponents(view!!)
                fillAddressComponent(view!!)
                fillCustomerCategoryComponents(view!!)
                fillDateOfEventComponents(view!!)

                (activity as EventDetailsActivity).refreshPages()
            }
        }

    /**
     * A dismiss without a selection leaves the attendant unchanged; a pick updates the guid and
     * row text in memory only, with no DAO update here.
     */
    private val onAccompanyingPersonsDialogDismissListener: DialogInterface.OnDismissListener =
        object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                if (accompanyingPersonsMenuDialog?.getSelectedItem() != null) {
                    val data = accompanyingPersonsMenuDialog!!.getSelectedItem() as DictionaryData
                    event.attendantPositionTypeGuid = data.getGuid()
                    ActivityHelper.setTextViewText(
                        view,
                        R.id.double_visit_value,
                        R.id.valueTextView,
                        data.getDictionaryEntryAbbreviation()
                    )
                }
            }
        }

    /**
     * Returns a new watcher on each read; each one writes the full text into event.comment after
     * every edit and marks the host result as OK.
     */
    private val commentTextWatcher: TextWatcher
        get() = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                event.comment = text
                activity?.let { activity -> activity.setResult(Activity.RESULT_OK) }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }

}
