package pl.selvalor.ksnaviconcommon.object;

/**
 * A value paired with a display text and an action id. The description defaults to an empty string
 * and the action id to 0.
 */
public class DialogItem<T> {
    private T mValue;
    private String mDescription;
    private int mActionId;

    public DialogItem(T value, String description, int actionId) {
        this.mValue = value;
        this.mDescription = description;
        this.mActionId = actionId;
    }

    public DialogItem(T value, String description) {
        this(value, description, 0);
    }

    public DialogItem(T value) {
        this(value, "");
    }

    /**
     * The value stays null until setValue is called.
     */
    public DialogItem() {
        super();
        this.mDescription = "";
    }

    /**
     * @return the value
     */
    public T getValue() {
        return mValue;
    }

    /**
     * @param value the value to set
     */
    public void setValue(T value) {
        this.mValue = value;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * @return the actionId
     */
    public int getActionId() {
        return mActionId;
    }

    /**
     * @param actionId the actionId to set
     */
    public void setActionId(int actionId) {
        this.mActionId = actionId;
    }

    /**
     * Shows the value's text, not the description. A null value throws NullPointerException here.
     */
    @Override
    public String toString() {
        return mValue.toString();
    }
}
