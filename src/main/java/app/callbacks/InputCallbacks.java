/*
 * Declares five argument-free touch and click notifications for an implementer.
 */
package app.callbacks;

public interface InputCallbacks
{
  void onTouchDown();
  void onTouchUp();
  void onTouchCancel();
  void onTouchMove();
  void onClick();
}
