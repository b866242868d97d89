package pl.selvalor.ksnaviconcommon.listContentObject;

/**
 * Type of relations found for object being deleted.
 *
 */
public enum RelationalRowtType {

    /**
     * This object is being listed as a parent of some other object.
     */
    PARENT,

    /**
     * This object has a relation to some other object.
     */
    CHILD
}
