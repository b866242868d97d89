/*
 * Exposes a constant true flag through a static getter; nothing changes it.
 */
package pl.selvalor.ksnaviconcommon;

public class ApplicationVersionSwitch {
	private static final boolean SYNCHRONIZE_NOTEST = true;

	public static boolean isSynchronizeNotest() {
		return SYNCHRONIZE_NOTEST;
	}
}
