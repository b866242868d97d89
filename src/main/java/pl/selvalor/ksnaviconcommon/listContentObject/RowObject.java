package pl.selvalor.ksnaviconcommon.listContentObject;

/**
 * A list row holding any object, its row type (a RelationalRowtType ordinal) and whether it is
 * selected.
 */
public class RowObject {

    private Object object;
    private int rowType;
    private boolean selected;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
