/*
 * Base row for the contract list, holding title, indent level, expanded flag, type and subrows.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

open class ContractBaseRow(var title: String, var margin: Int = 0) {
    var isUnrolled = false
    var rowType = ContractRowType.SIMPLE
    var marginWidth = 40
    var subrows: MutableList<ContractBaseRow> = ArrayList()
}
