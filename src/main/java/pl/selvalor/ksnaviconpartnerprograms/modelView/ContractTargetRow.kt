/*
 * Builds the row for one contract target, with its detail rows one indent level deeper: a
 * description, a discount summary, and one row per item the DAO returns for this target.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO
import pl.selvalor.ksnaviconcommon.dao.ContractTargetItemDAO
import pl.selvalor.ksnaviconcommon.model.ContractTarget

class ContractTargetRow
constructor(
    target: ContractTarget,
    margin: Int, val whereClausure: String?
): ContractBaseRow(target.getTargetName(), margin)
{
    val contractTarget: ContractTarget

    init {

        // Must be set before prepareDiscountDescription() runs below, because that method reads
        // the target's GUID from this field.
        contractTarget = target
        rowType = ContractRowType.TARGET

        subrows.add(ContractDescriptionRow("Opis", target.getTargetDescription(), margin + 1))

        subrows.add(ContractDescriptionRow("Rabat", prepareDiscountDescription(), margin + 1))

        val dao = ContractTargetItemDAO()
        // whereClausure is passed to the DAO unchanged, and the item rows follow the order the DAO
        // returns.
        val items = dao.getContractTargetItemsWithItemList(target.getGuid(), whereClausure)
        for (item in items) {
            subrows.add(
                ContractDescriptionRow(
                    item.item.productFirstName(),
                    item.item.productSecondName(),
                    margin + 1
                )
            )
        }
    }

    // Joins the child targets into one line, with the fractional parts dropped by toInt(). For
    // example, children with discount 5.0 at value 10.0 and 10.0 at 20.0 give "5% (od 10 szt.),
    // 10% (od 20 szt.)". With no child targets the result is "".
    fun prepareDiscountDescription(): String {

        val contractTargetDAO = ContractTargetDAO()
        var value = ""
        val childTargets = contractTargetDAO
            .getChildContractTargetByParentGuid(contractTarget.getGuid())
        for (target in childTargets) {
            if (value.isNotEmpty()) {
                value = "$value, "
            }
            value = value + target.getDiscountOfTargetRealizationValue().toInt() + "% "
            value = value + "(od " + target.getValue().toInt() + " szt.)"
        }

        return value
    }
}
