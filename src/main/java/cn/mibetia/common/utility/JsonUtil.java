package cn.mibetia.common.utility;

import org.json.JSONObject;

public class JsonUtil {
  
  /***
   * @return true if the value parses to a non-zero int, otherwise false
   */
  public static boolean getBoolean(JSONObject jObj, String key) {
    boolean ret = false;
    try {
      // Only integer text counts. JSON true or "true" fails to parse and gives false.
      ret = (getInt(jObj, key) != 0);
    } catch (Exception e) {
    }
    return ret;
  }

  /***
   * @return the value, or 0 if it is missing or invalid
   */
  public static float getDouble(JSONObject jObj, String key) {
    float ret = 0.0f;
    try {
      // Narrowed to float. A missing or non-numeric value gives 0.
      ret = (float) jObj.getDouble(key);
    } catch (Exception e) {
    }
    return ret;
  }

  /***
   * @return the value, or 0 if it is missing or invalid
   */
  public static int getInt(JSONObject jObj, String key) {
    int ret = 0;
    try {
      // Going through getString accepts both numbers and numeric strings. "3.5" fails to parse and
      // gives 0.
      ret = Integer.parseInt(jObj.getString(key));
    } catch (Exception e) {
    }
    return ret;
  }

  /***
   * @return the value, or 0 if it is missing or invalid
   */
  public static long getLong(JSONObject jObj, String key) {
    long ret = 0l;
    try {
      ret = Long.parseLong(jObj.getString(key));
    } catch (Exception e) {
    }
    return ret;
  }

  /***
   * @return the value, or null if it is missing
   */
  public static String getString(JSONObject jObj, String key) {
    String ret = null;
    try {
      ret = jObj.getString(key);
    } catch (Exception e) {
    }
    return ret;
  }

}
