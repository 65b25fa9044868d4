/*
 * Declares start, stop, reset and done hooks, a minimal-json JsonObject transformation and two
 * string-by-id lookups.
 */
package app.callbacks;

import com.eclipsesource.json.JsonObject;

public interface JsonHandler
{
  void onReset();
  JsonObject transform(JsonObject json);
  void onStart();
  void onStop();
  void onDone();
  String handleString(String id);
  String resolveString(String id);
}
