package pl.selvalor.ksnaviconcommon.model;

/**
 * Information about a region.
 */
public class Region {
    /**
     * Both fields are fixed in the constructor. The region data is kept as given, with no null
     * check.
     */
    private final DictionaryData mRegion;
    private final boolean mMine;

    /**
     * Create a new instance of {@link Region}.
     *
     * @param regionData region data.
     * @param mine       whether the region is marked as mine.
     */
    public Region(DictionaryData regionData, boolean mine) {
        mRegion = regionData;
        mMine = mine;
    }

    public DictionaryData getRegion() {
        return mRegion;
    }

    public boolean isMine() {
        return mMine;
    }
}
