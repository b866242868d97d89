package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Klasa dla obiektu Option.
 */
public class Option extends NVCObjectBase {
	/**
	 * Option codes are compared as plain strings. The option value is stored as text and parsed
	 * again on every read by the getValue* methods.
	 */
	public static final String SYNC_TIME = "OPC121";
    public static final String HELPDESK_NUMBER = "OPC123";
    public static final String GPS_DISTANCE_TOLERANCE = "OPC118";
    /**
     * Wartość minimalnej dokładności (promień w metrach) współrzędnych GPS.
     */
    public static final String MINIMAL_GPS_PROPOSAL_ACCURACY = "OPC157";
    /**
     * Wartość maksymalnego promienia (w metrach) współrzędnych GPS.
     */
    public static final String MAXIMAL_GPS_RADIUS = "OPC175";
    public static final String NWBR = "OPC106";
    public static final String RATE_OF_PRODUCTS = "OPC109";
    /**
     * Czy włączona jest lokalizacja klienta z OSOZ.
     */
    public static final String IS_OSOZ_CUSTOMER_LOCATION_ENABLED = "OPC133";
    /**
     * Czas ważności danych GPS
     */
    public static final String GPS_DATA_EXPIRATION_TIME = "OPC130";
    /**
     * Maksymalna liczba komentarzy dla dostawcy
     */
    public static final String MAXIMUM_COMMENTS_FOR_SUPPLIER = "OPC140";
    /**
     * True when gps switcher event is enabled
     */
    public static final String IS_GPS_EVENT_SWITCHER_ENABLED = "OPC145";

    public static final String IS_EDITABLE_ORDER_INFO = "OPC125";

    /**
     * Typ środowiska
     */
    public static final String ENVIRONMENT_TYPE = "OPC246";

    public static final String IS_NETWORK_CALCULATOR_ENABLED = "OPC165";
    /**
     * Adres wraz z portem do API
     * */
    public static final String API_SELVALOR_ADDRESS_PROVIDER = "OPC244";
    /**
     * Adres wraz z portem do usługi identity
     * */
    public static final String IDENTITY_SERVICE_ADDRESS = "OPC234";
    /**
     * Adres wraz z portem do usługi mobilnej
     * */
    public static final String MOBILE_SERVICE_ADDRESS = "OPC235";
    /**
     * Czy włączone jest logowanie zewnętrzne
     * */
    public static final String IS_EXTERNAL_LOGGING_ENABLED = "OPC245";
    /**
     * Czy włączona jest synchronizacja EVO
     * */
    public static final String IS_EVO_SYNC_ENABLED = "OPC242";

    /**
     * The only text read as true, compared after upper-casing.
     */
    private static final String YES = "TAK";

    private String name;
	private String shortcut;
	private String type;
	/**
	 * Wartość opcji, parsowana w zależności od typu
	 * */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

    public int getValueInteger() {
        // Throws NumberFormatException for null, empty or non-numeric text. Example: "12" gives
        // 12, "12.5" throws.
        return Integer.parseInt(getValue());
    }
    
    public double getValueDouble() {
        // A null value throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(getValue());
    }

    public boolean getValueBoolean() {
        // Null or empty gives false. "tak" and "Tak" give true. "1", "true" and "TAK " with a
        // trailing space give false.
        if (!TextUtils.isEmpty(value)) {
            return YES.equals(value.toUpperCase(Locale.getDefault()));
        }
        return false;
    }
}
