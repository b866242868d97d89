/*
 * Builds SQL text that ranks rows by approximate squared distance in metres from a point, and
 * formats coordinates as degrees, minutes and seconds. getDistanceFactor measures with
 * Location.distanceBetween how many metres one degree of latitude and one of longitude span at the
 * point. prepareDistanceSql squares those spans and writes them, with the point, into an
 * expression over two column names whose values are read as degrees times 1,000,000.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.location.Location;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class GpsHelper {

    /**
     * Measures the distance between points 0.5 degrees either side of the given one, so [0] is
     * metres per degree of latitude and [1] metres per degree of longitude; the longitude figure
     * shrinks towards the poles.
     */
    public static double[] getDistanceFactor(double latitude, double longitude) {
        double[] factors = new double[2];

        // Clamps to [-179, 179] so the points 0.5 degrees either side stay within ±180.
        latitude = repairDegree(latitude, 0.5);
        longitude = repairDegree(longitude, 0.5);

        float[] distance = new float[3];
        float height = 0, angle = 0.5f;

        Location.distanceBetween(latitude - angle, longitude, latitude + angle, longitude, distance);
        height = distance[0];

        Location.distanceBetween(latitude, longitude - angle, latitude, longitude + angle, distance);
        factors[0] = height;
        factors[1] = distance[0];

        return factors;
    }

    public static String prepareDistanceSqlMeters(double latitude, double longitude, String latitudeColumnWithTable, String longitudeColumnWithTable) {
        double[] factors = GpsHelper.getDistanceFactor(latitude, longitude);
        return GpsHelper.prepareDistanceSql(latitude, longitude, factors[0], factors[1], latitudeColumnWithTable, longitudeColumnWithTable);
    }

    /**
     * Builds (latCol/1e6 - lat)^2 * latF^2 + (lonCol/1e6 - lon)^2 * lonF^2, a squared distance in
     * metres, usable for ordering or for comparing with a squared radius. Column names are
     * substituted last, so a column named "latitude" is not rewritten by the earlier replaces.
     */
    public static String prepareDistanceSql(double latitude, double longitude, double latitudeSqrFactor, double longitudeSqrFactor, String latitudeColumnWithTable, String longitudeColumnWithTable) {
        String sql = "((latColumn - latitude) * (latColumn - latitude) * latSqrFactor + (longColumn - longitude) * (longColumn - longitude) * longSqrFactor)";
        double factor = 1000000;

        latitudeSqrFactor = Math.pow(latitudeSqrFactor, 2);
        longitudeSqrFactor = Math.pow(longitudeSqrFactor, 2);

        sql = sql
                .replace("latitude", doubleToString(latitude))
                .replace("longitude", doubleToString(longitude))
                .replace("latSqrFactor", doubleToString(latitudeSqrFactor))
                .replace("longSqrFactor", doubleToString(longitudeSqrFactor))
                .replace("latColumn", latitudeColumnWithTable + "/" + doubleToString(factor))
                .replace("longColumn", longitudeColumnWithTable + "/" + doubleToString(factor));

        return sql;
    }

    /**
     * Locale.US fixes the decimal point, so 52.2297 becomes "52.229700" whatever the device
     * locale.
     */
    private static String doubleToString(double d) {
        String out = String.format(Locale.US, "%01.6f", d);
        out = out.replace(",", ".");
        return out;
    }

    private static double repairDegree(double degree, double maxAngle) {
        if (degree > 179)
            degree = 179;
        else if (degree < -179)
            degree = -179;

        return degree;
    }

    /**
     * Uses floor, so negative values count whole degrees downward: -1.5 gives "-2° 30' 0.000''".
     * 21.0125 gives "21° 00' 45.000''". The default locale may print a decimal comma in the
     * seconds.
     */
    public static String locationToString(double location) {
        double val, wholePart;

        val = location;
        wholePart = Math.floor(val);
        String s;
        s = String.format(Locale.getDefault(), "%02d°", (int) wholePart);

        val -= wholePart;
        val *= 60;
        wholePart = Math.floor(val);
        s += String.format(Locale.getDefault(), " %02d'", (int) wholePart);

        val -= wholePart;
        val *= 60;
        s += String.format(Locale.getDefault(), " %02.3f''", val);

        return s;
    }

}
