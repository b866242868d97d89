/*
 * Holds only an argument's name on top of the NVCObjectBase fields.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Argument (name only).
 */
public class Argument extends NVCObjectBase {
    private String name;

    public Argument() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
