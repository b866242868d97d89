/*
 * Holds the choices and result of a date selection in plain fields with getters and setters.
 * Because it is Serializable and its fields are Strings, String arrays and a Date, the whole model
 * can be put into an Intent or Bundle.
 */
package pl.selvalor.ksnaviconcommon.data;

import java.io.Serializable;
import java.util.Date;

/**
 * What ChooseDateActivity offers and answers: parallel arrays of descriptions and values, the
 * selected value with its description, and the chosen date.
 */
public class DateSelectActivityModel implements Serializable {

    /**
     * Index i here describes values[i], so the two arrays have to stay the same length.
     */
    private String[] descriptions;
    private String[] values;
    private String selectedValue;
    /**
     * Nothing here keeps selectedValue and selectedDescription in step; whoever sets one has to
     * set the other.
     */
    private String selectedDescription;
    private Date date;

    public String[] getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String[] descriptions) {
        // The array reference itself is stored, so the caller's later changes to it show up here.
        this.descriptions = descriptions;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getSelectedDescription() {
        return selectedDescription;
    }

    public void setSelectedDescription(String selectedDescription) {
        this.selectedDescription = selectedDescription;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
