package pl.selvalor.ksnaviconcommon.model.dictionary;

/**
 * Enumeration of type of contract target definition.
 */
public enum ContractTargetType {

    MAIN(1),
    BRAND(2),
    NEWS(3),
    ADDITIONAL(4);

    private final int number;

    ContractTargetType(int value) {
        this.number = value;
    }

    /**
     * This returns the fixed code, from 1 to 4. ordinal() starts at 0 and differs: MAIN has
     * ordinal 0 but code 1.
     */
    public int getCode() {
        return number;
    }
}
