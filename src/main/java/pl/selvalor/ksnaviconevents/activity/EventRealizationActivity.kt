/*
 * Shows an event's realization pages as tabs in a ViewPager and saves the event from the toolbar.
 * onCreate reads the editable and new-object flags, then builds a fresh Event or loads a full one
 * by GUID, and builds the pager only when an event exists. A page listener hands the search view
 * over from the previously selected page to the new one. Saving may first ask in a yes/no dialog
 * whether to accept the event, then inserts or updates it and finishes. Results from the customer
 * picker and the details editor are copied into the in-memory event and the pages are refreshed.
 */
package pl.selvalor.ksnaviconevents.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.rey.material.widget.TabPageIndicator
import java.util.Date
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.AddressDAO
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.RightDAO
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.pageAdapter.EventPageAdapter
import pl.selvalor.ksnaviconevents.pageAdapter.EventRealizationPageAdapter

// -----------------------------------------------------------------------------------------

class EventRealizationActivity : NaviconCommonActivity() {

    /**
     * Menu item id for the save action, matched again in onOptionsItemSelected.
     */
    private val SAVE_ACTION = 0
    /**
     * True when either the isEditable or the isNewObject extra is set; it decides whether the save
     * item exists and is passed to the page adapter.
     */
    private var isEditable: Boolean = false
    private var isNewEvent: Boolean = false
    private var mAdapter: EventPageAdapter? = null
    private var mViewPager: ViewPager? = null
    private var mEvent: Event? = null
    /**
     * Index of the page whose search view is currently active; onPageSelected uses it as the page
     * to finalize.
     */
    private var mCurrentPage: Int = 0

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Example: moving from page 0 to page 2 finalizes page 0's search view if it is a
        // SearchableView, initializes page 2's, and then stores 2.
        override fun onPageSelected(pSelectedPage: Int) {

            // The listener is registered only in initUiComponents, after mAdapter is assigned.
            mAdapter!!.let {

                val old = it.getItem(mCurrentPage)
                if (old is SearchableView) {

                    old.finalizeSearchView()
                }
                val new = it.getItem(pSelectedPage)
                if (new is SearchableView) {

                    new.initSearchView()
                }
            }
            mCurrentPage = pSelectedPage
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
    // onCreate
    // ---------------------------------------------------------------------------------------

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState, getString(R.string.event_realization_activity_name))
        layoutInflater.inflate(R.layout.pager_view, drawerHeader)

        val extras = intent.extras
        // The intent must carry extras; absent boolean keys read as false.
        val isEdit = extras!!.getBoolean("isEditable")
        isNewEvent = extras.getBoolean("isNewObject")
        if (isEdit) {
            isEditable = true
        }
        // New events are always editable, whatever isEditable says.
        if (isNewEvent) {
            isEditable = true
        }
        // When no event is found, no adapter, indicator or page listener is set up.
        mEvent = prepareEvent()
        if (mEvent != null) {
            initUiComponents()
        }
    }

    // Helpers
    // ---------------------------------------------------------------------------------------

    private fun prepareEvent(): Event? {

        val event: Event?
        if (isNewEvent) {
            // A new event starts active, with a zero-length interval at the current time, for the
            // current user's position.
            event = Event()
            event.dateTimeFrom = Date()
            // Both fields refer to the same Date object, so changing it in place would change both
            // ends of the interval.
            event.dateTimeTo = event.dateTimeFrom
            event.isActive = true
            event.positionGuid = UserInformationDAO().positionGuidForCurrentUser
        } else {
            val extras = intent.extras
            val eventGuid = extras!!.getString("eventGuid")
            // A missing eventGuid returns null without touching the DAO.
            event = getEventFromDatabase(eventGuid)
        }
        return event
    }

    private fun getEventFromDatabase(pEventGuid: String?): Event? {

        var event: Event? = null
        if (pEventGuid != null) {
            val dao = EventDAO()
            event = dao.getFullEventByGuid(pEventGuid)
        }
        return event
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // onRestoreInstanceState runs after onCreate, so the pager exists here when an event was
        // loaded; otherwise the page index falls back to 0.
        mCurrentPage = mViewPager?.currentItem ?: 0
    }

    private fun initUiComponents() {

        mViewPager = findViewById(R.id.viewPager) as ViewPager
        mAdapter = EventRealizationPageAdapter(
                supportFragmentManager,
                this,
                mEvent!!,
                isEditable
        )
        mViewPager!!.setAdapter(mAdapter)
        val mIndicator = findViewById(R.id.tabs) as TabPageIndicator
        mIndicator.setViewPager(mViewPager!!)
        mIndicator.setOnPageChangeListener(onPageChangeListener)
    }

    // Initialization and state events
    // ---------------------------------------------------------------------------------------

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Only editable or new events get a save item, so a read-only event has no path to save().
        if (isEditable) {
            addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_name_save_event)
        }
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == SAVE_ACTION) {
            // Event activities are updated before the obligatory-activity check reads them.
            mEvent?.updateEventActivities()
            // ask before saving, except for a visit with attendant that has no attendant position type
            if (mEvent != null && !mEvent!!.hasUnrealizedObligatoryActivity()
                    && !((mEvent == null || mEvent!!.isVisitWithAttendant) && mEvent?.attendantPositionTypeGuid == null)) {
                // Yes accepts the event, saves it, opens the map screen for GPS verification by
                // event GUID when required, and then finishes.
                val yesClickListener = DialogInterface.OnClickListener { _, _ ->
                    mEvent?.acceptEvent()
                    save()
                    if (mEvent!!.shouldBeGPSVeryfication()) {
                        val intent = Intent(this@EventRealizationActivity, MapsActivity::class.java)
                        intent.putExtra("eventGuid", mEvent!!.guid)
                        startActivity(intent)
                    }
                    finish()
                }
                // No saves the event without accepting it.
                val noClickListener = DialogInterface.OnClickListener { _, _ ->
                    save()
                    finish()
                }

                DialogHelper.createDialogYesNo(this,
                        getString(R.string.dialog_title_change_status),
                        getString(R.string.dialog_save_event_without_unrealized_obligatory_activities),
                        true,
                        yesClickListener,
                        noClickListener).show()
            } else {
                // Events with unrealized obligatory activities, or visits with an attendant but no
                // attendant position type, are saved and closed without the prompt.
                save()
                finish()
            }
            // Returning true marks the save click as consumed.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts the event edit screen if the user has the right to create events
     */
    private fun startEventEditActivity() {
        // The right is checked only by presence: any non-null result for the shortcut EVENTCRT
        // allows editing.
        val dao = RightDAO()
        val rights = dao.getRighByShortcut("EVENTCRT")
        if (rights == null) {
            DialogHelper.showDialogOk(this, "", getString(R.string.dialog_update_event_no_rights))
        } else {
            val intent = Intent(this@EventRealizationActivity, EventDetailsActivity::class.java)
            intent.putExtra("isEditable", true)
            intent.putExtra("eventGuid", mEvent!!.guid)
            // The result comes back in onActivityResult under EVENT_DETAILS_ACTIVITY, where the
            // edited fields are reloaded.
            startActivityForResult(intent, ActivityRequestCode.EVENT_DETAILS_ACTIVITY)
        }
    }

    private fun save() {

        // Only inserting a new event sets RESULT_OK here; for updates the parent learns of changes
        // only through refreshParentActivity.
        if (isNewEvent) {
            mEvent?.setLocalUpdate(true)
            EventDAO().insertObject(mEvent)
            setResult(RESULT_OK)
        } else {
            mEvent?.setLocalUpdate(true)
            EventDAO().updateObject(mEvent)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ActivityRequestCode.CUSTOMER_FOR_EVENT_ACTIVITY && resultCode == RESULT_OK) {

            if (data?.extras != null) {

                // The client and its main address are looked up from the picked GUID, and the
                // address and category GUIDs are derived from them; if either lookup gives null,
                // the matching GUID becomes null.
                mEvent?.customerGuid = data.getStringExtra("clientGuid")
                mEvent?.client = mEvent?.let {
                    CustomerDAO().getCustomerByGuid(it.customerGuid)
                }
                mEvent?.clientAddress = mEvent?.let {
                    AddressDAO().getCustomerMainAddresses(it.customerGuid)
                }
                mEvent?.addressGuid = mEvent?.let { it.clientAddress?.guid }
                mEvent?.customerCategoryGuid = mEvent?.let { it.client?.proposalCategoryGuid }
                mAdapter?.refreshPages()
                refreshParentActivity()
            }
        } else if (requestCode == ActivityRequestCode.EVENT_DETAILS_ACTIVITY && resultCode == RESULT_OK) {

            val dao = EventDAO()
            mEvent?.let {
                // Only the fields listed below are copied from the reloaded event into the
                // existing instance; every other field keeps its in-memory value.
                val updatedEvent = dao.getFullEventByGuid(it.guid)

                it.addressGuid = updatedEvent.addressGuid
                it.client = updatedEvent.client
                it.clientAddress = updatedEvent.clientAddress
                it.customerCategoryGuid = updatedEvent.customerCategoryGuid
                it.customerGuid = updatedEvent.customerGuid
                it.dateTimeFrom = updatedEvent.dateTimeFrom
                it.dateTimeTo = updatedEvent.dateTimeTo
                it.eventCategoryGuid = updatedEvent.eventCategoryGuid

                it.statusGuid = updatedEvent.statusGuid
                it.status = updatedEvent.status
                it.subject = updatedEvent.subject
            }

            // Unlike the customer branch, this branch does not set a result for the parent.
            mAdapter?.refreshPages()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Refreshes all pages, and does nothing before the adapter exists.
     */
    fun refreshPages() {

        mAdapter?.refreshPages()
    }

    private fun refreshParentActivity() {

        // Sets RESULT_OK, which the launching activity receives however this screen is later
        // finished.
        setResult(RESULT_OK)
    }
}
