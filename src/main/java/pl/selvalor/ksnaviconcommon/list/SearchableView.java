/*
 * Lifecycle contract for screens hosting a search bar: setup, show, hide, visibility check,
 * teardown.
 */
package pl.selvalor.ksnaviconcommon.list;

public interface SearchableView {

    public void initSearchView();
    public void showSearchView();
    public void hideSearchView();
    public boolean isSearchViewVisible();
    public void finalizeSearchView();
    
}
