package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

/**
 * One main target of a contract: its goal text and its share of the largest main target in
 * percent.
 */
public class MainTarget {
    public String description;
    public int percentOfMaxValue;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPercentOfMaxValue(int percentOfMaxValue) {
        this.percentOfMaxValue = percentOfMaxValue;
    }
}
