/*
 * Holds a type code and its description on top of NVCObjectBase.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Object type (e.g. customer, customeraddress) referenced by attributes and proposals.
 */
public class ObjectType extends NVCObjectBase {
    private String description;
    private String type;

    public ObjectType() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    /**
     * Keeps whatever code it is given, with no check.
     */
    public void setType(String type) {
        this.type = type;
    }
}
