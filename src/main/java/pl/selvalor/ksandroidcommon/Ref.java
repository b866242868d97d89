package pl.selvalor.ksandroidcommon;

/**
 * Holder of a value passed by reference (an out parameter).
 */
public class Ref<T> {
  private T value;

  public Ref() { }

  public Ref(T value) {
    this.value = value;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
