/*
 * Shows one event in a tabbed pager, either read-only or editable, and either saves it or hands it
 * to realization. onCreate reads the intent flags and then builds a new Event or loads one by
 * guid. It then attaches a pager adapter chosen by mode to the tab indicator. The options menu
 * offers save in editable mode, or edit and realization for planned events in read-only mode, and
 * each handler checks a right through RightDAO before acting. RESULT_OK tells the caller to
 * refresh, and results from child activities either update the event's customer or close this
 * screen.
 */
package pl.selvalor.ksnaviconevents.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.rey.material.widget.TabPageIndicator

import java.util.Date

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.AddressDAO
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.EventStandardFrequencyDAO
import pl.selvalor.ksnaviconcommon.dao.PeriodDefinitionDAO
import pl.selvalor.ksnaviconcommon.dao.RightDAO
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.EventStandardFrequency
import pl.selvalor.ksnaviconcommon.model.PeriodDefinition
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.fragment.EventDetailsFragment
import pl.selvalor.ksnaviconevents.pageAdapter.EventDetailsPageAdapter
import pl.selvalor.ksnaviconevents.pageAdapter.EventEditPageAdapter
import pl.selvalor.ksnaviconevents.pageAdapter.EventPageAdapter

class EventDetailsActivity : NaviconCommonActivity() {

    /**
     * The event on screen. When it is null after onCreate, initUiComponents is skipped, so
     * mViewPager and mAdapter stay null.
     */
    private var mEvent: Event? = null
    private var mViewPager: ViewPager? = null
    private var mAdapter: EventPageAdapter? = null

    /**
     * Index of the last selected page. The page listener uses it to find the page that is losing
     * focus.
     */
    private var mCurrentPage: Int = 0
    /**
     * Set when the intent asks for editing or for a new object. It chooses the edit adapter and
     * the save menu item.
     */
    private var isEditable: Boolean = false

    /**
     * True only for an event created here. save() then inserts instead of updating and runs the
     * visit-frequency check.
     */
    private var isNewEvent: Boolean = false
    /**
     * Menu item ids passed to addItemToMenu and compared against item.itemId in
     * onOptionsItemSelected.
     */
    private val EDIT_ACTION = 0
    private val SAVE_ACTION = 1
    private val REALIZATION_ACTION = 2

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

        // Hands the search view over between pages: the old page is finalized before the new one
        // is initialized. For example, moving from page 0 to page 2 finalizes 0, initializes 2,
        // then stores 2. mCurrentPage must be updated last, or the next change would finalize the
        // wrong page.
        override fun onPageSelected(selectedPage: Int) {
            val prev = mAdapter!!.getItem(mCurrentPage)
            if (prev is SearchableView) {
                prev.finalizeSearchView()
            }

            val cur = mAdapter!!.getItem(selectedPage)
            if (cur is SearchableView) {
                cur.initSearchView()
            }

            mCurrentPage = selectedPage
        }

        override fun onPageScrollStateChanged(i: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, getString(R.string.event_details_activity_name))

        this.layoutInflater.inflate(R.layout.pager_view, drawerHeader as ViewGroup?)
        // extras!! throws if the activity was started without extras. A missing flag reads as
        // false.
        val isEditable = this.intent.extras!!.getBoolean("isEditable")
        val isNewObject = this.intent.extras!!.getBoolean("isNewObject")
        var startEventDate = Date()
        val extras = this.intent.extras
        // Without this extra a new event starts at the current time. The value is read as epoch
        // milliseconds for Date(Long).
        if (this.intent.hasExtra("startEventDate")) {
            startEventDate = Date(this.intent.extras!!.getLong("startEventDate"))
        }

        if (isEditable) {
            this.isEditable = true
        }
        // A new event is always editable, whatever the isEditable extra says.
        if (isNewObject) {
            this.isEditable = true
            isNewEvent = true
        }

        // Must run after the flags are set, because prepareEvent branches on isNewEvent.
        mEvent = prepareEvent(startEventDate)

        if (mEvent != null) {
            initUiComponents()
        }
    }

    private fun prepareEvent(startEventDate: Date): Event? {
        var event: Event? = null
        // A new event gets a fresh guid, a zero-length span at the start date, the active flag and
        // the current user's position guid.
        if (isNewEvent) {
            event = Event()
            event.setNewGuid()
            event.dateTimeFrom = startEventDate
            event.dateTimeTo = event.dateTimeFrom
            event.setActive(true)

            val userInformationDAO = UserInformationDAO()
            event.positionGuid = userInformationDAO.getPositionGuidForCurrentUser()
        } else {
            // An existing event is loaded by the eventGuid extra. If that extra is missing, the
            // result is null and no UI is built.
            event = getEventFromDatabase(this.intent.extras!!.getString("eventGuid"))
        }
        return event
    }

    private fun getEventFromDatabase(guid: String?): Event? {
        if (guid != null) {
            val eventDAO = EventDAO()
            return eventDAO.getFullEventByGuid(guid)
        }
        return null
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Uses the pager's current item when the pager already exists, otherwise 0.
        mCurrentPage = mViewPager?.currentItem ?: 0
    }

    private fun initUiComponents() {
        // Relies on the pager_view layout inflated in onCreate, which supplies both viewPager and
        // tabs.
        mViewPager = findViewById(R.id.viewPager) as ViewPager

        if (isEditable) {
            mAdapter = EventEditPageAdapter(supportFragmentManager, this, mEvent!!, isNewEvent)
        } else
            mAdapter = EventDetailsPageAdapter(supportFragmentManager, this, mEvent!!, isEditable)

        mViewPager!!.adapter = mAdapter

        val indicator = findViewById(R.id.tabs) as TabPageIndicator
        indicator.setViewPager(mViewPager)
        // Page changes are observed through the indicator, which is bound to the same pager.
        indicator.setOnPageChangeListener(onPageChangeListener)
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Read-only events that are not planned get no extra menu items.
        if (isEditable) {
            addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_name_save_event)
        } else if (mEvent != null && mEvent!!.isEventPlanned) {
            addItemToMenu(menu, EDIT_ACTION, R.drawable.ic_edit_darkgray, R.string.event_details_action_edit)
            addItemToMenu(menu, REALIZATION_ACTION, R.drawable.ic_realization_darkgrey, R.string.event_details_action_realization)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == EDIT_ACTION) {
            startEventEditActivity()
            return true

        } else if (itemId == SAVE_ACTION) {
            // Validation order is category first, then customer for relational events. Each
            // failure shows a dialog and leaves the activity open with nothing saved.
            if (mEvent?.eventCategoryGuid == null) {
                DialogHelper.showDialogOk(this, "", getString(R.string.dialog_insert_event_without_event_category_error))
            } else {
                if (mEvent != null && mEvent!!.isRelationalEvent() && mEvent?.customerGuid == null) {
                    DialogHelper.showDialogOk(this, "", getString(R.string.dialog_insert_event_without_customer_error))
                } else {
                    val isSaved = save()
                    // Assumes page 0 of the adapter is an EventDetailsFragment; otherwise the cast
                    // throws.
                    val detailsFragment: EventDetailsFragment = mAdapter!!.getItem(0) as EventDetailsFragment
                    // The event is realized only after a successful save, and only when the
                    // details page asked for it and the realization right is present. The activity
                    // then closes, unless that right is missing.
                    if (isSaved && detailsFragment.goToRealizationAfterSave) {
                        if (RightDAO().getRighByShortcut("EVENTCRT") != null) {
                            EventDAO().realizeEvent(mEvent)
                            startEvenRealizationActivity()
                            finish()
                        } else {
                            // The event is already stored, so a later save updates it.
                            isNewEvent = false
                            startEvenRealizationActivity()
                        }
                    } else if (isSaved) {
                        finish()
                    }
                }
            }
            return true
        } else if (itemId == REALIZATION_ACTION) {
            // From read-only mode, the event is marked realized in the database before the
            // realization screen opens, and then this screen closes.
            if (RightDAO().getRighByShortcut("EVENTCRT") == null) {
                DialogHelper.showDialogOk(this, "", getString(R.string.dialog_realization_event_no_rights))
                return true
            }
            EventDAO().realizeEvent(mEvent)
            startEvenRealizationActivity()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startEventEditActivity() {
        // Editing opens another instance of this activity in edit mode for the same guid. When
        // that instance returns RESULT_OK, onActivityResult closes this one as well.
        val right = RightDAO().getRighByShortcut("EVENTUPD")
        if (right == null) {
            DialogHelper.showDialogOk(this, "", getString(R.string.dialog_update_event_no_rights))
        } else {
            val intent = Intent(this, EventDetailsActivity::class.java)
            intent.putExtra("isEditable", true)
            intent.putExtra("eventGuid", mEvent!!.guid)
            startActivityForResult(intent, ActivityRequestCode.EVENT_DETAILS_ACTIVITY)
        }
    }

    private fun startEvenRealizationActivity() {
        val right = RightDAO().getRighByShortcut("EVENTCRT")
        if (right == null) {
            DialogHelper.showDialogOk(this, "", getString(R.string.dialog_realization_event_no_rights))
        } else {
            val intent = Intent(this, EventRealizationActivity::class.java)
            intent.putExtra("isEditable", true)
            intent.putExtra("eventGuid", mEvent!!.guid)
            startActivityForResult(intent, ActivityRequestCode.EVENT_REALIZATION_ACTIVITY)
        }
    }

    /**
     * Returns whether the event was written. Existing events are always updated. A new
     * non-relational event is always inserted. A new relational event passes when there is no
     * standard frequency, no period definition or no max frequency, or when the max exceeds the
     * count of compatible events in the period. For example, a max of 3 with 2 compatible events
     * passes, while a max of 3 with 3 events is blocked and shows a dialog.
     */
    private fun save(): Boolean {
        var isSaveOperationSuccessed = false

        if (isNewEvent) {
//Check if compatibil event count does not overrun customer category max visit frequency
            if (mEvent!!.isRelationalEvent()) {
                val standardFrequency: EventStandardFrequency?
                val periodDefinition: PeriodDefinition?
                var compatibileEventsCount = 0
                // The event category guid and start date must be non-null here or this throws.
                // Without a customer category no standard frequency is looked up. Only the event
                // category is checked before save() is called.
                standardFrequency = if (mEvent!!.customerCategoryGuid != null) EventStandardFrequencyDAO().getEventStandardFrequency(mEvent!!.eventCategoryGuid!!, mEvent!!.customerCategoryGuid!!, mEvent!!.dateTimeFrom!!) else null
                periodDefinition = if (standardFrequency != null) PeriodDefinitionDAO().getPeriodDefinition(standardFrequency.periodDefinitionGuid) else null
                if (periodDefinition != null) compatibileEventsCount = EventDAO().getCompatibileEventsCount(mEvent!!.customerGuid, periodDefinition.dateTimeFrom, periodDefinition.dateTimeTo)
                if (standardFrequency == null || periodDefinition == null || standardFrequency.maxFrequency == null || standardFrequency.maxFrequency!! > compatibileEventsCount) {
                    isSaveOperationSuccessed = true
//Else show error and cancel save operation
                } else {
                    // The message includes the max frequency, the client's full name, the customer
                    // category abbreviation (or the undefined placeholder) and the period bounds
                    // widened to start and end of day.
                    val dictionaryDataDAO = DictionaryDataDAO()
                    var customerCategoryAbbreviation = getString(R.string.client_category_undefined)
                    val customerCategory = if (mEvent?.customerCategoryGuid != null)
                        dictionaryDataDAO.getDictionaryDataByGuid(mEvent?.customerCategoryGuid)
                    else
                        null

                    if (customerCategory != null) customerCategoryAbbreviation = customerCategory.dictionaryEntryAbbreviation as String
                    val dateFrom = DateTimeHelper.parseDateToString(DateTimeHelper.startOfDay(periodDefinition.dateTimeFrom))
                    val dateTo = DateTimeHelper.parseDateToString(DateTimeHelper.endOfDay(periodDefinition.dateTimeTo))
                    DialogHelper.showDialogOk(this, "", getString(R.string.dialog_cant_plan_event_becouse_visit_frequency_is_overrun, standardFrequency!!.maxFrequency,
                            mEvent?.client!!.fullName, customerCategoryAbbreviation, dateFrom, dateTo))
                }
            } else isSaveOperationSuccessed = true

            // On a blocked save nothing is written and no result is set, so the activity stays
            // open.
            if (isSaveOperationSuccessed) {
                mEvent?.setLocalUpdate(true)
                EventDAO().insertObject(mEvent)
                // RESULT_OK is set when a new event was inserted.
                setResult(Activity.RESULT_OK)
            }
        } else {
            isSaveOperationSuccessed = true
            mEvent?.setLocalUpdate(true)
            // The update path also reports RESULT_OK to the caller, through refreshParentActivity.
            EventDAO().updateObject(mEvent)
            refreshParentActivity()
        }

        return isSaveOperationSuccessed

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // After a customer is picked, this fills in the customer guid, the client, the main
            // address and its guid, and a customer category taken from the client's proposal
            // category. It then redraws the pages. That category guid is what save() uses to look
            // up the standard frequency.
            ActivityRequestCode.CUSTOMER_FOR_EVENT_ACTIVITY ->  //===========New client select activity
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.extras != null) {
                        mEvent?.customerGuid = data.getStringExtra("clientGuid")

                        //Setup all client relations
                        if (mEvent != null) {
                            val customerDAO = CustomerDAO()
                            mEvent!!.client = customerDAO.getCustomerByGuid(mEvent?.customerGuid)
                        }
                        if (mEvent != null) {
                            val addressDAO = AddressDAO()
                            mEvent!!.clientAddress = addressDAO.getCustomerMainAddresses(mEvent?.customerGuid)
                        }
                        if (mEvent != null)
                            mEvent!!.addressGuid = if (mEvent!!.clientAddress != null) mEvent!!.clientAddress!!.guid else null

                        if (mEvent != null)
                            mEvent!!.customerCategoryGuid = if (mEvent!!.client != null) mEvent!!.client!!.proposalCategoryGuid else null

                        mAdapter?.refreshPages()
                        refreshParentActivity()
                    }
                }
            // The edit instance has reported RESULT_OK, so this read-only screen passes RESULT_OK
            // on to its own caller and closes.
            ActivityRequestCode.EVENT_DETAILS_ACTIVITY ->  //===========Edit mode activity
                if (resultCode == Activity.RESULT_OK) {
                    refreshParentActivity()
                    finish()
                }
        }
    }

    /**
     * Lets code holding this activity redraw the pager pages; does nothing if the adapter was
     * never created.
     */
    fun refreshPages() {
        mAdapter?.refreshPages()
    }

    /**
     * Only sets RESULT_OK for the caller and refreshes nothing here. A later setResult call would
     * replace it.
     */
    private fun refreshParentActivity() = setResult(Activity.RESULT_OK)
}
