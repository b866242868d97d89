/*
 * Opens a street, postcode and city in the Google Maps app through a geo: search URI aimed
 * explicitly at its map activity.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NavigationHelper {

    public static void localizeOnGoogleMaps(Context context, String street, String postCode, String city) {
        String uri = getFormattedUri(street, postCode, city);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        context.startActivity(intent);
    }

    private static String getFormattedUri(String street, String postCode, String city) {
        // Parts join with '+' and are not escaped, so "Main 1", "00-001", "Town" gives
        // geo:0,0?q=Main 1+00-001+Town.
        return String.format("geo:0,0?q=%s+%s+%s", street, postCode, city);
    }

}
