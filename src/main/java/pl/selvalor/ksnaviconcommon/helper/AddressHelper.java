/*
 * Formats an Address as zip code, city, street and building number joined by single spaces, with
 * each part first passed through TextHelper.notNull.
 */
package pl.selvalor.ksnaviconcommon.helper;

import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.model.Address;

public class AddressHelper {
    public static String getFromattedAddress(Address address) {
        return String.format("%s %s %s %s",
                TextHelper.notNull(address.getZipCode()),
                TextHelper.notNull(address.getCity()),
                TextHelper.notNull(address.getStreet()),
                TextHelper.notNull(address.getBuildingNumber()));
    }
}
