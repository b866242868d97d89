/*
 * Lets the user assemble a chain contract participant from the customers of one group, with one
 * customer chosen as the office and some of the group's customers selected as locations. onCreate
 * loads the group's customers into a multi-select list and keeps their guids in customerGuids, in
 * the same order as the rows, so a tapped position can be mapped back to a guid. Row taps go
 * through toggleActionBar and toggleSelection, which keep selectedCustomerGuids in step with the
 * adapter. The save menu action checks that an office and at least one location are chosen, stores
 * the participant locally, closes the screen and uploads the result on a background thread.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ActionMode
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.AddressDAO
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO
import pl.selvalor.ksnaviconcommon.dao.GroupDAO
import pl.selvalor.ksnaviconcommon.dao.GroupItemDAO
import pl.selvalor.ksnaviconcommon.model.PromotionHeader
import pl.selvalor.ksnaviconcommon.modelService.InvitationRequest
import pl.selvalor.ksnaviconcommon.modelService.InvitationSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.LocalizationSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.ParticipantSimpleObject
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper
import pl.selvalor.ksnaviconcommon.webservice.MobileApiService
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.action.SelectOfficeForChainParticipantAction
import pl.selvalor.ksnaviconpartnerprograms.databinding.ActivityContractChainMakeupBinding
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractChainMultiselectCustomerListAdapter
import pl.selvalor.ksnaviconpartnerprograms.modelView.CustomerRow
import pl.selvalor.ksnaviconpartnerprograms.service.ContractUploadResponseHelper

class ContractChainMakeupActivity : NaviconCommonActivity() {

    /**
     * Data-binding object for the layout; it is set in onCreate before any other view access.
     */
    private lateinit var binding: ActivityContractChainMakeupBinding
    /**
     * Read from the "customerGroupGuid" extra; stays null if the intent carries no extras.
     */
    var groupGuid: String? = null
    var contractActionGuid: String? = null
    /**
     * Only written by selectOfficeGuid, and only when the guid resolves to a customer, so a null
     * here means no valid office has been picked and saving is refused.
     */
    private var officeGuid: String? = null
    /**
     * Customer guids in the same order as the list rows, so that index i names the customer shown
     * at position i.
     */
    private var customerGuids: ArrayList<String> = ArrayList<String>()
    /**
     * A set, so if the same customer guid appears at two positions, toggling either one adds or
     * removes the same single entry.
     */
    private var selectedCustomerGuids: MutableSet<String> = mutableSetOf<String>()

    private var actionMode: ActionMode? = null
    private var actionCallback: ActionCallback? = null
    /**
     * Used as the menu item id, which onOptionsItemSelected matches to recognise the save action.
     */
    private val SAVE_ACTION = 0

    private var mPromotionHeader: PromotionHeader? = null
    private var mListView: ListView? = null
    var adapter: ContractChainMultiselectCustomerListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState, getString(R.string.contract_chain_makeup_name))
        binding = DataBindingUtil.setContentView(this, R.layout.activity_contract_chain_makeup)

        // Without extras both guids stay null and are passed on as null to the DAO lookups below.
        intent.extras?.let {
            groupGuid = it.getString("customerGroupGuid")
            contractActionGuid = it.getString("contractHeaderGuid")
        }

        val groupItemsWithGroupGuid = GroupItemDAO().getGroupItemsWithCustomerAddressByGroupGuid(groupGuid, null)
        val group = GroupDAO().getGroupByGuid(groupGuid)

        // Pre-fills the office with the group's own office customer, if it has one.
        selectOfficeGuid(group.customerOfficeGuid)

        val customerList = ArrayList<CustomerRow>()
        val customerDAO = CustomerDAO()
        val addressDAO = AddressDAO()
        // Empties the list so it only holds the guids from this load, and stays aligned with
        // customerList.
        customerGuids.removeAll(customerGuids)
        groupItemsWithGroupGuid.forEach {
            val customerFromDB = customerDAO.getCustomerByGuid(it.customerGuid)
            // The guid and the row are added in the same iteration, which keeps the two lists
            // index-aligned for toggleSelection.
            customerGuids.add(customerFromDB.guid)
            val customerMainAddress = addressDAO.getCustomerMainAddresses(it.customerGuid)
            customerList.add(CustomerRow(customerFromDB.fullName, customerMainAddress.fullAddress))
        }

        val llOffice = findViewById<LinearLayout>(R.id.officeView)
        llOffice.setOnClickListener {
            // Works on a copy so that adding the office never shifts the indexes in customerGuids.
            val guidList: MutableList<String> = customerGuids.toMutableList()
            // The group's office is put first, and only if it is not already among the customers,
            // so it is never listed twice.
            if (group.customerOfficeGuid != null && !guidList.contains(group.customerOfficeGuid)){
                guidList.add(0, group.customerOfficeGuid)
            }
            NaviconActivityManager.getInstance().joinOfficeToParticipant(this@ContractChainMakeupActivity, SelectOfficeForChainParticipantAction(), guidList)
        }


        adapter = ContractChainMultiselectCustomerListAdapter(this, customerList)
        binding.customerListView.layoutManager = LinearLayoutManager(this)
        binding.customerListView.setHasFixedSize(true)
        binding.customerListView.adapter = adapter
        actionCallback = ActionCallback()
        adapter?.setItemClick(object : ContractChainMultiselectCustomerListAdapter.OnItemClick {
            // A plain tap both opens the action mode, on the first tap only, and flips the row's
            // selection.
            override fun onItemClick(v: View, obj: CustomerRow, pos: Int) {
                toggleActionBar(pos)
            }

            override fun onLongPress(v: View, obj: CustomerRow, pos: Int) {
                Toast.makeText(this@ContractChainMakeupActivity, "clicked $pos", Toast.LENGTH_LONG).show()


            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The save item's id is SAVE_ACTION, which onOptionsItemSelected compares against.
        addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.btn_save)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            SAVE_ACTION -> {
                when {
                    // The office check runs before the selection check, so with neither chosen
                    // only the office error is shown.
                    officeGuid == null -> DialogHelper.showDialogOk(this, "", getString(R.string.dialog_insert_contract_participant_without_select_office_error))
                    selectedCustomerGuids.size == 0 -> DialogHelper.showDialogOk(this, "", getString(R.string.dialog_insert_contract_participant_without_localization_error))
                    else -> {
                        // The participant is stored synchronously, before the screen closes, so
                        // the details refresh that follows can already see it.
                        val participantContract = ContractParticipantDAO().joinChainContractParticipant(contractActionGuid, groupGuid, officeGuid, selectedCustomerGuids.toMutableList())
                        NotificationHelper(this).sendNotfification("CONTRACT_DETAILS_REFRESH")
                        // finish() does not stop this method; the thread below still starts, and
                        // it uses only participantContract and application preferences, not this
                        // activity's views.
                        finish()
                        Thread(object: Runnable {
                            override fun run() {
                                val mobileApiService = MobileApiService()
                                val participantObject = ParticipantSimpleObject(
                                        participantContract.mainCustomerGuid,
                                        participantContract.name,
                                        participantContract.guid)

                                // Items are read back from the local store by participant guid, so
                                // the upload carries what was saved above rather than the current
                                // selection set.
                                val items = ContractParticipantItemDAO().getContractParticipantItemsWithItemList(participantContract.guid)
                                val itemsSimpleObject = ArrayList<LocalizationSimpleObject>()
                                items.forEach {
                                    itemsSimpleObject.add(LocalizationSimpleObject(
                                            it.guid,
                                            it.customerGuid))
                                }

                                val preferences = NaviconApplication.getInstance().preferences
                                val invitation = InvitationSimpleObject(
                                        participantContract.contractActionGuid,
                                        itemsSimpleObject,
                                        participantObject)
                                // The response callback hands the server reply to
                                // ContractUploadResponseHelper, which gets the same locally saved
                                // participant.
                                mobileApiService.putContractParticipant(
                                        InvitationRequest(invitation, preferences.companyCode, preferences.lastLoggedUser),
                                {
                                    ContractUploadResponseHelper(participantContract).processInvitationResponse(it)
                                })
                            }
                        }).start()
                    }
                }
                // Returning true marks the save item as handled even when a validation dialog is
                // shown instead.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for CUSTOMER_LIST_ACTIVITY changes the office; a cancelled pick
        // keeps the current one.
        if (requestCode == ActivityRequestCode.CUSTOMER_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            selectOfficeGuid(data?.getStringExtra("clientGuid"))
        }
    }

    private fun selectOfficeGuid(officeGuid: String?){
        // A null guid, such as a group with no office or a result without "clientGuid", leaves the
        // displayed office and officeGuid unchanged.
        if(officeGuid != null){
            val customerByGuid = CustomerDAO().getCustomerByGuid(officeGuid)
            if (customerByGuid != null) {
                findViewById<TextView>(R.id.officeValue).text = customerByGuid.fullName
                val address = AddressDAO().getCustomerMainAddresses(officeGuid)
                findViewById<TextView>(R.id.officeAddressValue).text = address.fullAddress
                findViewById<TextView>(R.id.officeAddressValue).visibility = View.VISIBLE
                // The office is assigned last, so an unknown guid never becomes the saved office.
                this.officeGuid = officeGuid
            }
        }
    }

    /**
     * Starts the action mode if it is not running yet and toggles the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    private fun toggleActionBar(position: Int) {
        if (actionMode == null) {
            // Started only once; later taps reuse the existing action mode and just toggle
            // selection.
            actionMode = startSupportActionMode(actionCallback!!)
        }
        toggleSelection(position)
    }

    /**
     * Toggle the selection state of an item.
     *
     *
     * Updates the adapter selection and adds or removes the customer guid at that position
     * in the set of selected customers.
     *
     * @param position Position of the item to toggle the selection state.
     */
    private fun toggleSelection(position: Int) {

        // The adapter is toggled even when the position has no guid, so the row highlight and the
        // guid set can only differ if the lists are out of step.
        adapter?.toggleSelection(position)
        // Guards against a position past the guid list, for example position 3 when only 3 guids
        // (indexes 0 to 2) exist.
        if(customerGuids.size > position){
            val customerGuid = customerGuids[position]
            // Toggling the same position twice adds and then removes its guid, leaving the set as
            // it was.
            if(selectedCustomerGuids.contains(customerGuid)){
                selectedCustomerGuids.remove(customerGuid)
            }else{
                selectedCustomerGuids.add(customerGuid)
            }
        }
    }


    /**
     * Create the ActionMode.Callback (to use with the Contextual Action Bar)
     */
    private class ActionCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.getItemId()) {
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }
    }
}
