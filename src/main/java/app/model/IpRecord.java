/*
 * Holds one resolved host entry, with a primary address, TTL, update time and optional IPv4 and
 * IPv6 backup lists, and converts it to and from JSON. Both parse methods walk a JSON object keyed
 * by host name. Each entry with a non-empty ttl becomes one record, stamped with the current local
 * time from DateUtil2.formatNow and logged in its toJson form. merge copies a newer record's
 * values into an existing one.
 */
package app.model;

import android.text.TextUtils;

import app.util.DateUtil2;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IP记录实体
 */
public final class IpRecord {

  /**
   * May hold a bracketed IPv6 literal, because the constructor wraps IPv6 addresses.
   */
  public String ip;
  public String host;
  /**
   * Kept as the raw trimmed string from the JSON; "0" stays only if a null ttl is passed in.
   */
  public String ttl = "0";
  /**
   * Holds text in the yyyy-MM-dd HH:mm:ss pattern when set by the parsers, which is the pattern
   * DateUtil2.diffSeconds expects.
   */
  public String updateTime;
  public String[] backupV6;
  public String[] backupV4;


  public IpRecord(String host, String ip, String ttl, String updateTime) {
    this.host = host;
    // An IPv6 master such as "2001:db8::1" is stored as "[2001:db8::1]", while IPv4, empty or null
    // values are stored unchanged.
    if (!TextUtils.isEmpty(ip) && InetAddressUtils.isIPv6Address(ip)) {
      this.ip = String.format("[%s]", ip);
    } else {
      this.ip = ip;
    }
    this.updateTime = updateTime;
    this.ttl = ttl;
  }

  public static String trimString(String str) {
    // Null and empty strings are returned as they are, so callers never get a NullPointerException
    // from trim.
    return !TextUtils.isEmpty(str) ? str.trim() : str;
  }

  public static List<IpRecord> parseHostJson(JSONObject json) {
    List<IpRecord> list = new ArrayList<IpRecord>();
    if (json == null) {
      return list;
    }
    try {
      Iterator<String> iterator = json.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (TextUtils.isEmpty(key)) {
          continue;
        }

        // getJSONObject throws if a value is not an object, and the catch sits outside the loop.
        // Parsing then stops and returns only the records built so far.
        JSONObject jsonObject = json.getJSONObject(key);
        String master = jsonObject.optString("master");
        if (!TextUtils.isEmpty(master)) {
          master = trimString(master);
        }
        String ttl = jsonObject.optString("ttl");
        if (!TextUtils.isEmpty(ttl)) {
          ttl = trimString(ttl);
        } else {
          // An entry with a missing or empty ttl produces no record at all, even when it has a
          // master address.
          continue;
        }

        IpRecord model = new IpRecord(key, master, ttl, DateUtil2.formatNow());
        // Both backup lists are optional. Each array element is read with optString, so a
        // non-string element becomes its string form and a null becomes an empty string.
        JSONObject backupObject = jsonObject.optJSONObject("backup");
        if (backupObject != null) {
          JSONArray v4Array = backupObject.optJSONArray("v4");
          JSONArray v6Array = backupObject.optJSONArray("v6");
          if (v4Array != null) {
            String[] v4 = new String[v4Array.length()];
            for (int i = 0; i < v4.length; i++) {
              v4[i] = v4Array.optString(i);
            }
            model.backupV4 = v4;
          }

          if (v6Array != null) {
            String[] v6 = new String[v6Array.length()];
            for (int i = 0; i < v6.length; i++) {
              v6[i] = v6Array.optString(i);
            }
            model.backupV6 = v6;
          }
        }
        // Building the toJson form happens even when Logger is disabled, because only Logger drops
        // the message.
        Logger.debugWithTag("IPModel", model.toJson().toString());
        list.add(model);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public static List<IpRecord> parseHostJsonAlt(JSONObject json) {
    List<IpRecord> list = new ArrayList<IpRecord>();
    if (json == null) {
      return list;
    }
    try {
      Iterator<String> iterator = json.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (TextUtils.isEmpty(key)) {
          continue;
        }

        JSONObject jsonObject = json.getJSONObject(key);
        String master = jsonObject.optString("master");
        // trimString already returns empty input unchanged, so trimming here without a guard gives
        // the same result as in parseHostJson.
        master = trimString(master);
        String ttl = jsonObject.optString("ttl");
        if (!TextUtils.isEmpty(ttl)) {
          ttl = trimString(ttl);
        } else {
          continue;
        }

        IpRecord model = new IpRecord(key, master, ttl, DateUtil2.formatNow());
        JSONObject backupObject = jsonObject.optJSONObject("backup");
        if (backupObject != null) {
          JSONArray v4Array = backupObject.optJSONArray("v4");
          JSONArray v6Array = backupObject.optJSONArray("v6");
          if (v4Array != null) {
            String[] v4 = new String[v4Array.length()];
            for (int i = 0; i < v4.length; i++) {
              v4[i] = v4Array.optString(i);
            }
            model.backupV4 = v4;
          }

          if (v6Array != null) {
            String[] v6 = new String[v6Array.length()];
            for (int i = 0; i < v6.length; i++) {
              v6[i] = v6Array.optString(i);
            }
            model.backupV6 = v6;
          }
        }
        Logger.debugWithTag("IPModel", model.toJson().toString());
        list.add(model);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public String getIp() {
    return ip;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  /**
   * ip and ttl are always overwritten, even with null. updateTime and the backup arrays are
   * replaced only when the incoming value is non-empty, so older backups survive an update that
   * has none. host is never changed.
   */
  public void merge(IpRecord model) {
    ip = model.ip;
    ttl = model.ttl;
    if (!TextUtils.isEmpty(model.updateTime)) {
      updateTime = model.updateTime;
    }
    if (model.backupV6 != null && model.backupV6.length > 0) {
      backupV6 = model.backupV6;
    }
    if (model.backupV4 != null && model.backupV4.length > 0) {
      backupV4 = model.backupV4;
    }
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("host", host);
      json.put("ip", ip);
      json.put("ttl", ttl);
      json.put("updateTime", updateTime);
      // The v4 and v6 keys are present only when the backup arrays are set, so readers of this
      // JSON must treat them as optional.
      if (backupV4 != null) {
        json.put("v4", Arrays.asList(backupV4));
      }
      if (backupV6 != null) {
        json.put("v6", Arrays.asList(backupV6));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
