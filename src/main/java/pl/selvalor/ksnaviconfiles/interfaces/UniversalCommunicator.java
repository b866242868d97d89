/*
 * Callback carrying an integer action code and an untyped payload that the receiver must cast.
 */
package pl.selvalor.ksnaviconfiles.interfaces;

public interface UniversalCommunicator {
    public void doAction(int actionCode, Object object);
}
