/*
 * Group row typed as GROUP that collects rows through addRow.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

class ContractGroupRow(title: String, margin: Int) : ContractBaseRow(title, margin) {

    init {
        rowType = ContractRowType.GROUP
    }

    fun addRow(row: ContractBaseRow) {
        subrows.add(row)
    }
}
