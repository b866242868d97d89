/*
 * Loads the targets of one contract header, filtered by the optional where-clause from the bundle,
 * and turns them into a list of top-level rows. Targets that share a display group name are nested
 * inside one ContractGroupRow, with their rows indented one level deeper. Targets without a group
 * sit at margin 0 next to the group rows.
 */
package pl.selvalor.ksnaviconevents.loader

import android.content.Context
import android.os.Bundle

import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractBaseRow
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractGroupRow
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractTargetRow

class ContractDefinitionRowsLoader(context: Context, bundle: Bundle?, contractHaderGuid: String)
    : ObjectFragmentListLoader<ContractBaseRow>(context) {

    private val mBundle = bundle
    private val mContractHaderGuid = contractHaderGuid

    private var mWhereClause: String? = null

    init {
        if (bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE)
        }
        if (bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE)
        }
    }

    companion object {

        const val WHERE_CLAUSE = "whereClause"
    }

    override fun loadInBackground(): ArrayList<ContractBaseRow> {
        val rows = ArrayList<ContractBaseRow>()

        val recordsList = ContractTargetDAO()
                .getContractTargetsJoinWithItemsByContractHeaderGuid(mContractHaderGuid, mWhereClause)

        // The LinkedHashMap keeps one group row per name. A group row is added to rows only the
        // first time its name appears, so later targets with that name join the same row.
        val groups = LinkedHashMap<String, ContractGroupRow>()

        // Targets with a display group are nested under one group row per group name
        for (target in recordsList) {
            if (target.displayGroupName != null) {
                var group: ContractGroupRow? = groups[target.displayGroupName]
                if (group == null) {
                    group = ContractGroupRow(target.displayGroupName, 0)
                    groups[target.displayGroupName] = group
                    rows.add(group)
                }
                // Group rows are created at margin 0, so targets nested in a group get margin 1.
                val nextMargin = group.margin + 1
                group.addRow(ContractTargetRow(target, nextMargin, mWhereClause))
            } else {
                rows.add(ContractTargetRow(target, 0, mWhereClause))
            }
        }

        // This sort orders group rows and ungrouped targets together by title. It does not reorder
        // targets already added inside a group.
        if (rows.size > 1) {
            rows.sortBy { it.title }
        }

        return rows
    }
}
