package json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
  private JsonUtils() {}

  /**
   * The top-level fields of a JSON object as strings (nested values as their JSON text). Null
   * when the text is null or not a JSON object.
   */
  public static Map<String, String> toMap(String json) {
    if (json == null) {
      return null;
    }
    try {
      JSONObject object = new JSONObject(json);
      Map<String, String> map = new LinkedHashMap<>();
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        map.put(key, object.optString(key));
      }
      return map;
    } catch (JSONException e) {
      return null;
    }
  }
}
