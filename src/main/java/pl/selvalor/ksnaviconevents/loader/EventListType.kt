/*
 * Selects which EventDAO query EventListLoader runs to fill its list.
 */
package pl.selvalor.ksnaviconevents.loader

enum class EventListType {
    LISTALLEVENTS, TODO, SELECTEDCLIENT, SELECTEDEVENTCATEGORY
}
