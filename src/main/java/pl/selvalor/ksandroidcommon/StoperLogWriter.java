package pl.selvalor.ksandroidcommon;

/**
 * Interfejs dla instancji zajmującej się pisaniem loga z Stopera
 */
public interface StoperLogWriter {
  /**
   * Runs while WriteToLog holds the Stoper class lock.
   */
  public void writeLog(String tag,String text);
}
