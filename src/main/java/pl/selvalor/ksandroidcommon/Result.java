package pl.selvalor.ksandroidcommon;

/**
 * Result of an operation: code 0 is success, any other code (see {@link Errors}) an error
 * described by errString. A new Result reads as success.
 */
public class Result {
  protected int errCode = 0;
  protected String errString = null;

  public Result() { }

  public Result(int code, String text) {
    setError(code, text);
  }

  public static Result resultOK() {
    return new Result();
  }

  public static Result resultError(int code, String text) {
    return new Result(code, text);
  }

  /** The title is what the user reads first; the message (e.g. an exception's) follows it. */
  public static Result resultError(int code, String title, String text) {
    if (title == null || title.isEmpty()) return new Result(code, text);
    if (text == null || text.isEmpty()) return new Result(code, title);
    return new Result(code, title + "\n" + text);
  }

  public static Result resultException(String text) {
    return new Result(Errors.EXCEPTION, text);
  }

  public boolean isSuccess() {
    return errCode == 0;
  }

  public int getErrCode() {
    return errCode;
  }

  public String getErrString() {
    return errString;
  }

  public Result setSuccess() {
    return setError(0, null);
  }

  public Result setError(int code, String text) {
    errCode = code;
    errString = text;
    return this;
  }

  public Result copyFrom(Result src) {
    if (src == null) return this;
    errCode = src.errCode;
    errString = src.errString;
    return this;
  }
}
