package pl.selvalor.ksnaviconcommon.list;

/**
 * One searched column of a list: a label and the SQL column expression the typed words are
 * matched against.
 */
public class SearchItem {
    private String name;
    private String value;
    private int type;

    public SearchItem(String value, int type) {
        this(value, value, type);
    }

    public SearchItem(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }
}
