/*
 * Generic callback that reports either a typed success result or a failure message.
 */
package app.callbacks;

public interface ResultCallback<T>
{
  void onSuccess(T result);
  void fail(String message);
}
