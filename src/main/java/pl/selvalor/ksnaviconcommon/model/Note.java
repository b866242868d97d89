/*
 * Customer note record with owner, position, read and reminder dates, a pharmacy-sent flag and a
 * public or private type, plus inherited audit fields. Static helpers build random test notes and
 * a new private note for the current user, taking the user id from NaviconApplication and the
 * position GUID from UserInformationDAO. Notes order in two ways: compare, usable through any Note
 * instance as a Comparator, and compareTo as the natural order. Both put ownerless notes first but
 * break ties on update date in opposite directions.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;

/**
 * Klasa dla obiektu Note.
 */
public class Note extends NVCObjectBase implements Comparator<Note>, Comparable<Note> {
	private String companyGuid;
	private String customerGuid;
	private String note;
	private String positionGuid;
	private Date readDateTime;
	private Date reminderDate;
	/**
	 * A null or empty owner counts as no owner in both orderings.
	 */
	private String ownerGuid;// owner properties
	private boolean isSentNoteToPharmacy=false;

	/**
	 * Type of the note (0 = public, 1 = private)
	 */
	private int type=0;

	public String getOwnerGuid() {
		return ownerGuid;
	}

	public void setOwnerGuid(String ownerGuid) {
		this.ownerGuid = ownerGuid;
	}

	public String getCompanyGuid() {
		return companyGuid;
	}

	public void setCompanyGuid(String companyGuid) {
		this.companyGuid = companyGuid;
	}

	public String getCustomerGuid() {
		return customerGuid;
	}

	public void setCustomerGuid(String customerGuid) {
		this.customerGuid = customerGuid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPositionGuid() {
		return positionGuid;
	}

	public void setPositionGuid(String positionGuid) {
		this.positionGuid = positionGuid;
	}

	public Date getReminderDate() {
		return reminderDate;
	}

	public void setReminderDate(Date reminderDate) {
		this.reminderDate = reminderDate;
	}

	public Date getReadDateTime() {
		return readDateTime;
	}

	/**
	 * Ustawia date przeczytania notatki
	 */
	public void setReadDateTime(Date readDateTime) {
		this.readDateTime = readDateTime;
	}

	public boolean isSentNoteToPharmacy() {
		return isSentNoteToPharmacy;
	}

	public void setSentNoteToPharmacy(boolean isSentNoteToPharmacy) {
		this.isSentNoteToPharmacy = isSentNoteToPharmacy;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static List<Note> getTestNotesList(int size) {
		List<Note> data = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			data.add(getTestNote());
		}
		return data;

	}
	public static Note getTestNote() {
		Random r = new Random();
		// nextInt(10) gives 0 to 9, so the note is dated 1 to 10 days back; ownerChoice is 0 or 1,
		// giving an owned ("1234") or ownerless note, so both ordering branches occur.
		int daysBack = r.nextInt(10) + 1;
		int ownerChoice = r.nextInt(2);
		Date d = DateTimeHelper.addDays(new Date(), -daysBack);
		Note n = new Note();
		n.setCompanyGuid("123456");
		n.setOwnerGuid(ownerChoice == 1 ? "1234" : "");
		n.setCustomerGuid("654321");
		n.setNote("Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa Notatka testowa ");
		n.setPositionGuid("32324123");
		// All four dates get the same past value, so notes with equal owner status sort only by
		// that random day.
		n.setUpdatedAt(d);
		n.setCreatedAt(d);
		n.setReadDateTime(d);
		n.setReminderDate(d);
		n.setSentNoteToPharmacy(false);
		n.setType(0);
		return n;
	}

	/**
	 * customer must be non-null. Creator and owner are both the current user, and type 1 marks the
	 * note private. No GUID is assigned and setCreateObjectInformation is not called, so createdAt
	 * is the construction time and localUpdate stays false.
	 */
	public static Note getNewPrivateNote(Customer customer) {
		UserInformationDAO userInformationDAO = new UserInformationDAO();

		Note note = new Note();
		note.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
		note.setCustomerGuid(customer.getGuid());
		note.setSentNoteToPharmacy(false);
		note.setOwnerGuid(NaviconApplication.getInstance().getCurrentUserId());
		note.setType(1);
		note.setPositionGuid(userInformationDAO.getPositionGuidForCurrentUser());

		return note;
	}


	/**
	 * Porownuje notatki wg tego, czy maja przypisanego wlasciciela,
	 * a nastepnie wg daty aktualizacji.
	 */
	@Override
	public int compare(Note o1, Note o2) {
		// The same instance, or GUIDs equal ignoring case, count as equal before any field is
		// compared; two different notes with the same owner status and updatedAt also compare as
		// 0.
		if (o1 == o2) return 0;
		if (o1.getGuid() != null && o2.getGuid() != null) {
			if (o1.getGuid().equalsIgnoreCase(o2.getGuid()))
				return 0;
		}

		// Boolean order is false before true. Example: o1 has owner "" and o2 has owner "1234", so
		// ownerOrder = false.compareTo(true) = -1 and o1 comes first. Ties fall back to updatedAt,
		// older first. updatedAt must be non-null on both notes.
		Boolean o1IsEmpty = TextUtils.isEmpty(o1.getOwnerGuid());
		Boolean o2IsEmpty = TextUtils.isEmpty(o2.getOwnerGuid());
		int ownerOrder = o2IsEmpty.compareTo(o1IsEmpty);
		int updatedAtOrder = o1.updatedAt.compareTo(o2.updatedAt);
		return ownerOrder == 0 ? updatedAtOrder : ownerOrder;
	}

	@Override
	public int compareTo(Note another) {
		if (this == another) return 0;
		if (this.getGuid() != null && another.getGuid() != null) {
			if (this.getGuid().equalsIgnoreCase(another.getGuid()))
				return 0;
		}

		Boolean o1IsEmpty = TextUtils.isEmpty(this.getOwnerGuid());
		Boolean o2IsEmpty = TextUtils.isEmpty(another.getOwnerGuid());
		int ownerOrder = o2IsEmpty.compareTo(o1IsEmpty);
		// Operands are reversed relative to compare, so ties on owner status sort newest first:
		// with this updated 5 days ago and another 3 days ago, the result is positive and another
		// comes first.
		int updatedAtOrder = another.updatedAt.compareTo(this.updatedAt);
		return ownerOrder == 0 ? updatedAtOrder : ownerOrder;
	}
}
