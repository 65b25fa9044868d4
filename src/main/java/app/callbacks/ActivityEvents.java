/*
 * Declares thirteen Activity-style lifecycle, navigation, window and result callbacks, with
 * parameters of the same types as the matching Android Activity methods.
 */
package app.callbacks;

import android.content.Intent;
import android.content.res.Configuration;

public interface ActivityEvents
{
  void onCreate();

  void onDestroy();

  void onRestart();

  void onAttachedToWindow();

  void onStart();

  void onStop();

  void onPause();

  void onResume();

  void onBackPressed();

  void onNewIntent(Intent intent);

  void onConfigurationChanged(Configuration newConfig);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onWindowFocusChanged(boolean hasFocus);
}
