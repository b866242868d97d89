/*
 * Node of a tree of contract realization rows. Each node holds a name and subname, a realization
 * value against a goal value, a row type, a value type, a state of realization and a list of child
 * nodes. It is Serializable, so the whole tree, children included, can be serialized along with
 * it.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

import java.io.Serializable;
import java.util.ArrayList;

public class RowContractRealizationObject implements Serializable{
    public int margin;
    public String name;
    public String subname;
    public double realizationValue;
    public double goalValue;
    public RowContractRealizationType type;
    public boolean isSelected;

    /**
     * valueType and stateOfRealization have no accessors and are read and written as public
     * fields.
     */
    public RowContractValueType valueType;
    public RowContractStateOfRealization stateOfRealization;

    /**
     * Child rows of this node; the default constructor starts it as an empty list, never null.
     */
    public ArrayList<RowContractRealizationObject> childs;

    /**
     * Starts at zero margin and values, not selected, with no children. Name, subname, type,
     * valueType and stateOfRealization stay null.
     */
    public RowContractRealizationObject() {
        setMargin(0);
        setChilds(new ArrayList<RowContractRealizationObject>());
        setRealizationValue(0);
        setGoalValue(0);
        setSelected(false);
    }


    /**
     * Stores the given child list itself, so changes made to that list later show in this node.
     */
    public RowContractRealizationObject(int margin, String name, String subname, double realizationValue, double goalValue, RowContractRealizationType type, boolean isSelected, RowContractValueType valueType, RowContractStateOfRealization stateOfRealization, ArrayList<RowContractRealizationObject> childs) {
        this.margin = margin;
        this.name = name;
        this.subname = subname;
        this.realizationValue = realizationValue;
        this.goalValue = goalValue;
        this.type = type;
        this.isSelected = isSelected;
        this.valueType = valueType;
        this.stateOfRealization = stateOfRealization;
        this.childs = childs;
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

    public double getRealizationValue() {
        return realizationValue;
    }

    public void setRealizationValue(double realizationValue) {
        this.realizationValue = realizationValue;
    }

    public double getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(double goalValue) {
        this.goalValue = goalValue;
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

    public ArrayList<RowContractRealizationObject> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<RowContractRealizationObject> childs) {
        this.childs = childs;
    }

}
