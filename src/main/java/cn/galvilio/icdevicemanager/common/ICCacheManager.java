/*
 * Stores small string, integer and list values in one private SharedPreferences file named
 * "ICDMCACHE", through a singleton that is created on first use and takes its Context from
 * ICConfigManager. Each setter commits at once. Lists are saved as JSON text and read back through
 * ICCommon.json2list, so nested objects return as Maps. Every getter returns an empty or zero
 * value instead of failing when there is no store or no key.
 */
package cn.galvilio.icdevicemanager.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ICCacheManager {
    private static ICCacheManager instance = null;
    private static final Integer ___lock = 1;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Creation and init run under one lock, so simultaneous first calls build a single instance;
     * ICConfigManager must already hold a context when this first runs.
     */
    public static ICCacheManager shared() {
        synchronized (___lock) {
            if (instance == null) {
                instance = new ICCacheManager();
                instance.init();
            }
        }
        return instance;
    }

    private void init() {
        Context context = ICConfigManager.shared().getContext();
        sharedPreferences = context.getSharedPreferences("ICDMCACHE", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
        }

    }
    public void setStringValue(String key, String value) {
        // Setters silently do nothing when no editor could be made, and commit writes
        // synchronously before returning.
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public void setIntValue(String key, Integer value){
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public void setArrayValue(String key, List<Object> arr) {
        if (editor == null) {
            return;
        }
        // The list is saved as its JSON text, which getArrayValue parses back; for example [1,"a"]
        // is stored as the string [1,"a"].
        JSONArray jsonArray = new JSONArray(arr);

        editor.putString(key, jsonArray.toString());
        editor.commit();
    }

    public String getStringValue(String key) {
         if (sharedPreferences == null) {
            return "";
         }
         return sharedPreferences.getString(key, "");
    }

    public Integer getIntValue(String key) {
        // A missing key and a missing store both give 0, so a caller cannot tell a stored 0 from
        // no value.
        if (sharedPreferences == null) {
            return 0;
        }
        return sharedPreferences.getInt(key, 0);
    }

    public List<Object> getArrayValue(String key) {
        if (sharedPreferences == null) {
            return new ArrayList<Object>();
        }
        // A missing key defaults to "[]", which parses to an empty list; text that fails to parse
        // also gives an empty list after the stack trace is printed.
        String JsonStr = sharedPreferences.getString(key, "[]");
        try {
            JSONArray jsonArr = new JSONArray(JsonStr);
            return ICCommon.json2list(jsonArr);

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Object>();
        }

    }
}
