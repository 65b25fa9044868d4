/*
 * Declares three callbacks that receive a minimal-json JsonValue, plus the int constants 1, 2 and
 * 3.
 */
package app.callbacks;

import com.eclipsesource.json.JsonValue;

public interface JsonReceiver
{
  int TYPE_RECEIVE = 1;
  int TYPE_UPDATE = 2;
  int TYPE_PUSH = 3;

  void onJsonPushed(JsonValue json);
  void onJsonUpdated(JsonValue json);
  void onJsonReceived(JsonValue json);
}
