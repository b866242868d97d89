package pl.selvalor.ksnaviconcommon.helper

class BooleanHelper {
    /**
     * changes boolean var into Integer value
     *
     * @param bool false->0 true->1
     * @return Integer value
     */
    fun booleanToInteger(bool: Boolean): Int? {
        // Never actually returns null: 1 for true, 0 for false.
        return (if (bool) Integer(1) else Integer(0)) as Int?
    }
}
