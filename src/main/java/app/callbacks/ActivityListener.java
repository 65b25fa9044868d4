/*
 * Declares nine hooks for state saving, playback pausing, touch input, activity results, and
 * foreground, background, layout, refresh and finish transitions.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public interface ActivityListener
{
  void onSaveState(Bundle outState);

  void onPausePlayback();

  void onTouchEvent(MotionEvent event);

  void onResultReceived(int requestCode, int resultCode, Intent data);

  void onEnterForeground();

  void onEnterBackground();

  void onLayoutReady();

  void onRefresh();

  void onFinish();

}
