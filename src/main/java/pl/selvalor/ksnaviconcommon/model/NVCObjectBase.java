package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Base for synchronised entities. New instances get createdAt and updatedAt set to now, are
 * active, not a tombstone, not locally updated, have id 0 and a null GUID.
 */
public class NVCObjectBase implements Serializable {
	protected Date createdAt = new Date();

	protected String createdByGuid;

	protected Date updatedAt = new Date();

	protected String updatedByGuid;

	protected Date synchronizedAt = null;

	protected boolean isActive = true;

	protected boolean isTombstone = false;

	// local update flag, This field will be True for local update to object
	protected boolean localUpdate = false;

	protected int id;

	protected String editUri;

	protected String entityType;

	protected String guid=null;

	/**
	 * Creates new upper-case GUID
	 * @return new GUID
	 */
	public static String createNewGuid() {
		// Gives 36 characters in 8-4-4-4-12 groups of upper-case hex digits. A UUID has no letters
		// beyond a-f, so the default locale does not change the result.
		return UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
	}
	
	/**
	 * method check if object of T type exist in the list and returns it 
	 * @param <T>
	 * @param allObjects objects list
	 * @param objectGuid object guid
	 * @return found object or null
	 */
	public <T extends NVCObjectBase> T getObjectByGuid(List<T> allObjects, String objectGuid) {
		// A null or empty GUID returns null without reading the list. Otherwise the list must be
		// non-null. The match is case-sensitive and the first match wins. Lower-case GUIDs
		// therefore never match ones made by createNewGuid.
		if (!TextUtils.isEmpty(objectGuid)){
			for (T object : allObjects) {
				if (objectGuid.equals(object.getGuid())){
					return object;
				}
			}
		}
		
		return null;
	}

	/**
	 * Creates instance and sets GUID
	 */
	public NVCObjectBase(String guid){
		this();
		this.guid = guid;
	}

	/**
	 * Creates instance without GUID
	 */
	public NVCObjectBase(){
	}

	/**
	 * Kopiuje wszystkie bazowe pola instancji obiektu podanego jako parametr.
	 * Nie generuje nowego GUID.
	 * @param parentObject
	 */
	protected NVCObjectBase(NVCObjectBase parentObject) {
		// The Date fields are shared with parentObject, not cloned, so changing one Date object
		// changes both. A null parent keeps the defaults from the field initialisers.
		this();
		if (parentObject != null){
			this.guid = parentObject.guid;
			this.createdByGuid = parentObject.createdByGuid;
			this.updatedByGuid = parentObject.updatedByGuid;
			this.createdAt = parentObject.createdAt;
			this.updatedAt = parentObject.updatedAt;
			this.synchronizedAt = parentObject.synchronizedAt;
			this.isActive = parentObject.isActive;
			this.isTombstone = parentObject.isTombstone;
			this.localUpdate = parentObject.localUpdate;
			this.id = parentObject.id;
			this.editUri = parentObject.editUri;
			this.entityType = parentObject.entityType;
		}
	}

	/**
	 * Updates creation and update information
	 *
	 * @param createdByGuid
	 */
	public void setCreateObjectInformation(String createdByGuid) {
		// createdAt and updatedAt come from two separate new Date() calls, so they can differ by a
		// few milliseconds. Reactivation and the local-update flag are applied as well.
		this.createdAt = new Date();
		this.createdByGuid = createdByGuid;
		this.isActive = true;

		setUpdateObjectInformation(createdByGuid);
	}

	/**
	 * Updates update information
	 *
	 * @param updatedByGuid
	 */
	public void setUpdateObjectInformation(String updatedByGuid) {
		this.updatedAt = new Date();
		this.updatedByGuid = updatedByGuid;
		this.localUpdate = true;
	}

	/**
	 * True, when GUID is not empty
	 */
	public boolean hasGuid(){
		return !TextUtils.isEmpty(this.guid);
	}
	/**
	 * Returns GUID or NULL, when not set
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Sets GUID
	 *
	 * @param guid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * If GUID is not set, it creates new one by setting guid.
	 * @return GUID
	 */
	public String setNewGuid(){
		// An existing non-empty GUID is kept. Only a null or empty one is replaced, so repeated
		// calls return the same value.
		if (TextUtils.isEmpty(this.guid)){
			this.guid = NVCObjectBase.createNewGuid();
		}
		return this.guid;
	}
	/**
	 * Sets GUID of the person who created the object
	 *
	 * @param createdByGuid
	 */
	public void setCreatedByGuid(String createdByGuid) {
		this.createdByGuid = createdByGuid;
	}

	public String getCreatedByGuid() {
		return createdByGuid;
	}

	/**
	 * Returns date of object creation
	 *
	 * @return creation date or NULL
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Sets creation date
	 *
	 * @param createdAt creation date
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Returns person GUID, who update object
	 *
	 * @return person GUID or NULL
	 */
	public String getUpdatedByGuid() {
		return updatedByGuid;
	}

	/**
	 * Sets person GUID, who update that object
	 *
	 * @param updatedByGuid
	 */
	public void setUpdatedByGuid(String updatedByGuid) {
		this.updatedByGuid = updatedByGuid;
	}

	/**
	 * Returns object updated date
	 *
	 * @return updated date or NULL
	 */
	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Sets updated date
	 *
	 * @param updatedAt
	 */
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * Returns synchronized date or NULL, when object was not synchronized
	 *
	 * @return synchronized date
	 */
	public Date getSynchronizedAt() {
		return synchronizedAt;
	}

	/**
	 * Sets synchronized date
	 *
	 * @param synchronizedAt
	 */
	public void setSynchronizedAt(Date synchronizedAt) {
		// Null means the object has never been synchronised. This setter does not clear
		// localUpdate.
		this.synchronizedAt = synchronizedAt;
	}

	/**
	 * Returns True, when object is still in use, False when is "deleted logically"
	 *
	 * @return True or False
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * Sets active flag, when is False, object is "deleted logically"
	 *
	 * @param isActive
	 */
	public void setActive(boolean isActive) {
		// Independent of isTombstone: neither setter changes the other flag.
		this.isActive = isActive;
	}

	/**
	 * Returns tombstone flag
	 *
	 * @return True or False
	 */
	public boolean isTombstone() {
		return isTombstone;
	}

	/**
	 * Sets tombstone flag
	 *
	 * @param isTombstone
	 */
	public void setTombstone(boolean isTombstone) {
		this.isTombstone = isTombstone;
	}

	/**
	 * Returns True, when object was locally updated.
	 */
	public boolean isLocalUpdate() {
		return localUpdate;
	}

	/**
	 * Sets local update flag.
	 */
	public void setLocalUpdate(boolean localUpdate) {
		this.localUpdate = localUpdate;
	}

	/**
	 * Returns object ID
	 *
	 * @return ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets object ID
	 *
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getEditUri() {
		return editUri;
	}

	public void setEditUri(String editUri) {
		this.editUri = editUri;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
}
