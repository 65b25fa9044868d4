/*
 * Groups two nested listener interfaces, one untyped and one generic over its result type.
 */
package app.callbacks;

public interface Callbacks
{
  interface VoidListener
  {
    void onComplete();
    void onValue(Object value);
  }
  interface ResultListener<T>
  {
    void onResult(T result);
    void onDataChanged(Object value);
  }
}
