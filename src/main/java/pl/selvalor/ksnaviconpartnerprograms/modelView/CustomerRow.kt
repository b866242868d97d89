/*
 * Holds a title and an editable subtitle for one customer list row.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

class CustomerRow(val title: String, var subtitle: String)
