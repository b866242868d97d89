/*
 * Base addresses for detail pages, each ending where an identifier is to be appended.
 */
package pl.selvalor.ksnaviconcommon.webview;

/**
 * Constants definitions for web pages
 */

public abstract class Pages {
	public static final String DRUG_DETAILS_WEBPAGE = "https://www.health-portal.example/portal-www/leki/szczegoly?id=";
	public static final String CUSTOMER_DETAILS_WEBPAGE = "https://www.health-portal.example/portal-www/apteki/wizytowka/";
}
