/*
 * Picks contacts by the type code of their dictionary entry and formats phone numbers by digit
 * count. The getFirst methods scan the list in order and return the first match's value, or null
 * when nothing matches; phone accepts mobile or phone codes, SMS only mobile, email only email.
 * getFormattedPhoneNumberByType sends phone and fax to the length-based formatter and mobile to
 * the mobile formatter.
 */
package pl.selvalor.ksnaviconcommon.helper;

import java.util.List;

import pl.selvalor.ksnaviconcommon.model.Contact;

public class ContactHelper {
    public static String getFirstPhoneContact(List<Contact> contacts) {
        for (Contact contact : contacts) {
            String typeCode = contact.getTypeDictionary().getDictionaryEntryCode();
            if (typeCode.equals("mobile") || typeCode.equals("phone")) {
                return contact.getContact();
            }
        }

        return null;
    }

    public static String getFirstSmsContact(List<Contact> contacts) {
        for (Contact contact : contacts) {
            String typeCode = contact.getTypeDictionary().getDictionaryEntryCode();
            if (typeCode.equals("mobile")) {
                return contact.getContact();
            }
        }

        return null;
    }

    public static String getFirstEmailContact(List<Contact> contacts) {
        for (Contact contact : contacts) {
            String typeCode = contact.getTypeDictionary().getDictionaryEntryCode();
            if (typeCode.equals("email")) {
                return contact.getContact();
            }
        }

        return null;
    }

    public static String getFormattedPhoneNumberByType(String phoneNumnber, String typeCode) {
        // A null typeCode throws NullPointerException in a string switch; unknown types return the
        // number unchanged and untrimmed.
        switch (typeCode) {
            case "phone":
            case "fax":
                return getFormattedPhoneNumberDependOnLength(phoneNumnber);
            case "mobile":
                return getFormattedMobilePhoneNumber(phoneNumnber);
            default:
                return phoneNumnber;
        }
    }

    public static String getFormattedPhoneNumberDependOnLength(String phoneNumber) {
        phoneNumber = phoneNumber.trim();
        // Trims first, so ' 123456789 ' counts as 9 characters; 9 gets the prefix grouping, 7 the
        // short grouping, and any other length comes back trimmed.
        if (phoneNumber.length() == 9) {
            return getFormattedPhoneNumberWithPrefix(phoneNumber);
        }

        if (phoneNumber.length() == 7) {
            return getFormattedPhoneNumber(phoneNumber);
        }

        return phoneNumber;
    }

    public static String getFormattedPhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.trim();
        if (phoneNumber.length() == 7) {
            // Groups as 2-3-2, e.g. 1234567 becomes 12 345 67.
            return String.format("%s %s %s", phoneNumber.substring(0, 2),
                    phoneNumber.substring(2, 5),
                    phoneNumber.substring(5, 7));
        }

        return phoneNumber;
    }

    public static String getFormattedPhoneNumberWithPrefix(String phoneNumber) {
        phoneNumber = phoneNumber.trim();
        if (phoneNumber.length() == 9) {
            // Groups as 2-3-2-2, e.g. 123456789 becomes 12 345 67 89.
            return String.format("%s %s %s %s", phoneNumber.substring(0, 2),
                    phoneNumber.substring(2, 5),
                    phoneNumber.substring(5, 7),
                    phoneNumber.substring(7, 9));
        }

        return phoneNumber;
    }

    public static String getFormattedMobilePhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.trim();
        if (phoneNumber.length() == 9) {
            // Groups as 3-3-3, e.g. 123456789 becomes 123 456 789.
            return String.format("%s %s %s", phoneNumber.substring(0, 3),
                    phoneNumber.substring(3, 6),
                    phoneNumber.substring(6, 9));
        }

        return phoneNumber;
    }
}
