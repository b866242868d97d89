/*
 * Row showing a title with a description text, typed as DESCRIPTION.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

class ContractDescriptionRow(title: String, var description: String, margin: Int) : ContractBaseRow(title, margin) {
    init {
        rowType = ContractRowType.DESCRIPTION
    }
}
