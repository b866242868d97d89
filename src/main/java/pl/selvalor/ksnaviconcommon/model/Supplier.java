/*
 * Subtype of Customer adding no fields or behavior; it differs only by type.
 */
package pl.selvalor.ksnaviconcommon.model;

public class Supplier extends Customer {
}
