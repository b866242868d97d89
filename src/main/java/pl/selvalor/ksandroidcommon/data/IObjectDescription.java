/*
 * Supplies the display text for an item; CustomAdapter shows it instead of toString.
 */
package pl.selvalor.ksandroidcommon.data;

public interface IObjectDescription {
	public <T> String getString(T object);
}
