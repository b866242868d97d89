/*
 * The base row holds a mutable title, copied from the constructor argument.
 */
package pl.selvalor.ksnaviconevents.data.model

open class SimpleRow (title: String) {
    var title = ""

    init {
        this.title = title
    }
}
