/*
 * Items give their row type, one of the constants in AdapterType.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter

interface EventHistoryAdapterItem {

    fun getAdapterItemType(): Int

    object AdapterType {
        val EVENT = 0
        var TIME = 1
            private set
    }

}
