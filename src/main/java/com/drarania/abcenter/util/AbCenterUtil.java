/*
 * Static helpers for values the test centre keeps per install, all stored through
 * AbCenterSharedUtil. The two tag setters compare the new value with the stored one and write and
 * notify only on a change, so repeating a value causes no observer callbacks. getInstallId creates
 * and saves its id once. toJava and toMap turn org.json trees into plain maps and lists for the
 * model classes.
 */
package com.drarania.abcenter.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Country, test group and install id of the A/B test centre. Country and group id are user tags:
 * changing them tells AbUserTagManager's observers.
 */
public class AbCenterUtil {
    private static final String KEY_COUNTRY = "abcenter-country";
    private static final String KEY_GROUP_ID = "abcenter-group_id";
    private static final String KEY_INSTALL_ID = "abcenter-install_id";
    /**
     * Gson instances are thread-safe, so one shared instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private AbCenterUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Upper case. A country set with setCountry wins; else the SIM's country, else the locale's.
     */
    public static String getCountry(Context context) {
        // Only an override set through setCountry is stored under this key, and setCountry has
        // already upper-cased it.
        String country = AbCenterSharedUtil.getStringValue(context, KEY_COUNTRY);
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country code comes in lower case, hence the upper-casing below; without a
            // SIM it is empty and falls through to the locale.
            String sim = tm != null ? tm.getSimCountryIso() : null;
            if (!TextUtils.isEmpty(sim)) {
                return sim.toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {
        }
        // Last resort. It is "" when the default locale names no country, so callers can receive
        // an empty country.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    /** Null or empty goes back to the device's country. */
    public static void setCountry(Context context, String country) {
        // Example: " gb " becomes "GB"; null or "" is stored as "", which makes getCountry fall
        // back to the device again.
        String value = TextUtils.isEmpty(country) ? "" : country.trim().toUpperCase(Locale.US);
        // The stored value is null when it was never written. nonNull turns that into "", so
        // clearing a country that was never set writes nothing and notifies nobody.
        if (!value.equals(nonNull(AbCenterSharedUtil.getStringValue(context, KEY_COUNTRY)))) {
            AbCenterSharedUtil.setStringValue(context, KEY_COUNTRY, value);
            // Notifies after the write because listeners rebuild the tags by reading the stored
            // values.
            AbUserTagManager.get().notifyUserTagChange();
        }
    }

    /** The test group a tester forced, or "" when none. */
    public static String getGroupId(Context context) {
        return nonNull(AbCenterSharedUtil.getStringValue(context, KEY_GROUP_ID));
    }

    public static void setGroupId(Context context, String groupId) {
        String value = groupId == null ? "" : groupId.trim();
        // The value is trimmed before comparing, so " g1 " after "g1" counts as no change.
        if (!value.equals(getGroupId(context))) {
            AbCenterSharedUtil.setStringValue(context, KEY_GROUP_ID, value);
            AbUserTagManager.get().notifyUserTagChange();
        }
    }

    /** A random id made on first use and kept for the life of the install; it places the user in groups. */
    public static synchronized String getInstallId(Context context) {
        String id = AbCenterSharedUtil.getStringValue(context, KEY_INSTALL_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            AbCenterSharedUtil.setStringValue(context, KEY_INSTALL_ID, id);
        }
        return id;
    }

    /**
     * JSON to plain Java values: objects become LinkedHashMaps, arrays Lists, numbers stay
     * Integer, Long or Double as written, and null becomes null.
     */
    public static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Recursion handles arrays nested in arrays or objects to any depth.
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is the org.json marker for a JSON null; strings, booleans and numbers
        // pass through as they are.
        return json == JSONObject.NULL ? null : json;
    }

    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null object gives an empty, mutable map; callers use this so that a missing key needs
        // no null check.
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(json.opt(key)));
            }
        }
        return map;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
