/*
 * Builds the row list and two Polish summary strings for one contract action, loaded by its guid
 * when constructed. Targets with a display group name are nested under one group row per name,
 * while the rest become top-level rows. The top level is sorted by title. selectRow and
 * deselectRow then expand and collapse rows in place in the same rows list, so an adapter built on
 * that list sees the visible rows.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

import org.joda.time.DateTime
import org.joda.time.Days

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO
import pl.selvalor.ksnaviconcommon.model.ContractHeader

class ContractActionViewModel(val contractHaderGuid: String, var whereClausure: String?) {

    /**
     * Loaded once in the property initializer, which runs before init, so init and both prepare
     * methods can read it.
     */
    val contractAction: ContractHeader = ContractHeaderDAO().getContractHeaderByGuid(contractHaderGuid)
    var actionPeriodInformation = ""
    var numberOfDaysInContractInformation = ""
    var rows = ArrayList<ContractBaseRow>()

    init {
        prepareActionPeriodInformation(contractAction)
        prepareNumberOfDaysInContractInformation(contractAction)
        rows = ArrayList()
        val contractTargets = ContractTargetDAO().getContractTargetsByContractHeaderGuid(contractHaderGuid)
        // LinkedHashMap lets later targets with the same group name find the group already
        // created.
        val groups = LinkedHashMap<String, ContractGroupRow>()
        contractTargets.forEach {
            val contractTarget = it
            if (contractTarget.displayGroupName != null) {
                var group = groups[contractTarget.displayGroupName]
                if (group == null) {
                    val groupByName = contractTarget.displayGroupName
                    group = ContractGroupRow(groupByName, 0)
                    groups[groupByName] = group
                    // Only the group itself goes into rows, so its targets stay hidden until
                    // selectRow expands it.
                    rows.add(group)
                }
                // Grouped targets get the group's margin plus one, so they indent one level deeper
                // than their group.
                group.addRow(ContractTargetRow(contractTarget, group.margin + 1, whereClausure))
            } else {
                rows.add(ContractTargetRow(contractTarget, 0, whereClausure))
            }
        }

        if (rows.size > 1) {
            // Groups and ungrouped targets are sorted together, and sortBy keeps equal titles in
            // their insertion order.
            rows.sortBy { it.title }
        }
    }

    /**
     * The " od" part is added only when both dates exist. Both dates give "... od X do Y."; only
     * dateTo gives "... do Y."; no dateTo gives "... do odwołania.".
     */
    fun prepareActionPeriodInformation(contractAction: ContractHeader) {
        actionPeriodInformation = "Akcja kontraktowa obowiązuje"
        if (contractAction.dateFrom != null && contractAction.dateTo != null) {
            if (contractAction.dateFrom != null) {
                actionPeriodInformation += " od " + DateTimeHelper.parseDateToString(contractAction.dateFrom!!)
            }
        }
        if (contractAction.dateTo != null) {
            actionPeriodInformation += " do " + DateTimeHelper.parseDateToString(contractAction.dateTo!!)
        } else {
            actionPeriodInformation += " do odwołania"
        }
        actionPeriodInformation += "."
    }

    /**
     * The default "ended" text stays when dateTo is more than a whole day in the past, because the
     * count is then zero or negative.
     */
    fun prepareNumberOfDaysInContractInformation(contractAction: ContractHeader) {
        numberOfDaysInContractInformation = "Akcja kontraktowa zakończyła się."
        var differenceInDays = 0
        if (contractAction.dateTo == null) {
            numberOfDaysInContractInformation = "Akcja kontraktowa obowiązuje do odwołania."
        } else {
            // Joda counts whole days and adds one. A dateTo 30 hours ahead gives 1 + 1 = 2
            // ("dni"), and one 5 hours ahead gives 0 + 1 = 1 ("dzień").
            differenceInDays = Days.daysBetween(DateTime(), DateTime(contractAction.dateTo!!)).days + 1
        }

        if (differenceInDays == 1) {
            numberOfDaysInContractInformation = "Akcja kontraktowa zakończy się za $differenceInDays dzień."
        } else if (differenceInDays > 1) {
            numberOfDaysInContractInformation = "Akcja kontraktowa zakończy się za $differenceInDays dni."
        }
    }

    /**
     * Inserts the direct subrows right after the row, in their order. It does not check isUnrolled
     * first, and a row missing from rows gives index -1, so the insertion starts at position 0.
     */
    fun selectRow(row: ContractBaseRow) {
        var currentRowPostion = rows.indexOf(row)
        row.isUnrolled = true
        row.subrows.forEach {
            rows.add(++currentRowPostion, it)
        }
    }

    /**
     * Recurses first so deeper expanded subrows leave the list before their parent. The row itself
     * stays in rows.
     */
    fun deselectRow(row: ContractBaseRow) {
        row.isUnrolled = false
        row.subrows.forEach {
            deselectRow(it)
            // ContractBaseRow does not override equals, so this removes the first entry that is
            // this same object.
            rows.remove(it)
        }
    }
}
