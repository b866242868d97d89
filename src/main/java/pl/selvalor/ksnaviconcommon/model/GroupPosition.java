/*
 * Link record pairing a group GUID with a position GUID on top of the inherited NVCObjectBase
 * fields; both references are stored unchecked.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Klasa dla obiektu GroupPosition.
 */
public class GroupPosition extends NVCObjectBase {
	private String groupGuid;
	private String positionGuid;

	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public String getPositionGuid() {
		return positionGuid;
	}

	public void setPositionGuid(String positionGuid) {
		this.positionGuid = positionGuid;
	}

}
