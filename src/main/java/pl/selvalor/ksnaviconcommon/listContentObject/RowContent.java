package pl.selvalor.ksnaviconcommon.listContentObject;

/**
 * Content row
 *
 */
public class RowContent {

    public RowType rowType;
    public String title;
    public String value;

    /**
     *
     * @param rowType type of row
     * @param title title of row
     * @param value content value of row
     */
    public RowContent(RowType rowType, String title, String value){
        // Stores the arguments as given, nulls included; the public fields can still be reassigned
        // later by any holder.
        this.rowType = rowType;
        this.title = title;
        this.value = value;
    }

}
