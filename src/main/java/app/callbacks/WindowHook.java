/*
 * Declares window-level hooks that receive a Context, a Configuration, show and hide events,
 * disposal and an int trim level.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.Configuration;

public interface WindowHook
{
  void onAttachContext(Context context);
  void onConfigChanged(Configuration configuration);
  void onShow();
  void onHide();
  void onDispose();
  void onTrimLevel(int level);
}
