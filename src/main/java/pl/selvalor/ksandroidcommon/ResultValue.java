package pl.selvalor.ksandroidcommon;

/**
 * Value returned by a dialog to its caller.
 */
public class ResultValue<T> {
  private T value;

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
