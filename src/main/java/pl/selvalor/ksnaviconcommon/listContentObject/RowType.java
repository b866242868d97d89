package pl.selvalor.ksnaviconcommon.listContentObject;

/**
 * Type of row.
 *
 */
public enum RowType {

    /**
     * For section titles
     */
    SECTION,

    /**
     * For sub section titles.
     */
    SUBSECTION,

    /**
     * For values without title.
     */
    VALUE,

    /**
     * For pairs of [title]:[value]
     */
    TITLEANDVALUE
}
