/*
 * A Serializable tree node for one row of a contract definition. It holds display texts, an
 * indentation margin, a realization type and a selection flag, with child rows in childs. A new
 * node starts with margin 0, an empty child list and isSelected false, so callers can add to or
 * walk childs without null checks.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a contract definition tree; childs holds the nested rows.
 */
public class RowContractDefinitionObject implements Serializable {
    /**
     * Indentation of the row. It starts at 0 and changes only through setMargin or by writing the
     * public field.
     */
    public int margin;
    public String name;
    public String subname;
    public String description;
    public String discount;
    public RowContractRealizationType type;
    public boolean isSelected;

    /**
     * Nested rows. Serializing a node also writes its whole subtree, since ArrayList serializes
     * its elements.
     */
    public ArrayList<RowContractDefinitionObject> childs;

    /**
     * The constructor sets these defaults; the other fields stay null until set.
     */
    public RowContractDefinitionObject() {
        setMargin(0);
        childs = new ArrayList<RowContractDefinitionObject>();
        setSelected(false);
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public RowContractRealizationType getType() {
        return type;
    }

    public void setType(RowContractRealizationType type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
