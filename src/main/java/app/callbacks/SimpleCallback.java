/*
 * Declares two argument-free callbacks, one for opening and one for closing.
 */
package app.callbacks;

public interface SimpleCallback
{
  void onOpen();
  void onClose();
}
