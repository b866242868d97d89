/*
 * Lists the kinds of rows a contract row can be marked as.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

enum class ContractRowType {
    SIMPLE, DESCRIPTION, GROUP, TARGET, ITEM
}
