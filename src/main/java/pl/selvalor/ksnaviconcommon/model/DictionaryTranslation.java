/*
 * Links a dictionary data entry and its dictionary by their guids and records a source code and a
 * mine flag; each m-prefixed field has one plain getter and setter, with no checks.
 */
package pl.selvalor.ksnaviconcommon.model;

public class DictionaryTranslation extends NVCObjectBase {

    private String mDictionaryDataGuid;
    private String mDictionaryGuid;
    private String mSourceCode;
    /**
     * Stays false until setMine is called.
     */
    private boolean mMine;

    public String getDictionaryDataGuid() {
        return mDictionaryDataGuid;
    }

    public void setDictionaryDataGuid(String dictionaryDataGuid) {
        mDictionaryDataGuid = dictionaryDataGuid;
    }

    public String getDictionaryGuid() {
        return mDictionaryGuid;
    }

    public void setDictionaryGuid(String dictionaryGuid) {
        mDictionaryGuid = dictionaryGuid;
    }

    public String getSourceCode() {
        return mSourceCode;
    }

    public void setSourceCode(String sourceCode) {
        mSourceCode = sourceCode;
    }

    public boolean isMine() {
        return mMine;
    }

    public void setMine(boolean mine) {
        mMine = mine;
    }
}
