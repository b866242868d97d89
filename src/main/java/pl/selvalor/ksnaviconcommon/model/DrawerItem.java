/*
 * Holds a title with an optional count, both fixed at construction since there are no setters; the
 * one-argument constructor leaves the count at 0.
 */
package pl.selvalor.ksnaviconcommon.model;

public class DrawerItem {

    private String mTitle;
    private int mNumberToDisplay;

    public DrawerItem(String title) {
        mTitle = title;
    }

    public DrawerItem(String title, int numberToDisplay) {
        mTitle = title;
        mNumberToDisplay = numberToDisplay;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getNumberToDisplay() {
        return mNumberToDisplay;
    }
}
