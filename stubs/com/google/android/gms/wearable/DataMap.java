// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A data item's typed key/value map; a get of a missing key or
// another type gives the type's default.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> map = new HashMap<>();

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value);
    }

    public void putFloatArray(String key, float[] value) {
        map.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = map.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object value = map.get(key);
        return value instanceof ArrayList ? (ArrayList<String>) value : null;
    }

    public float[] getFloatArray(String key) {
        Object value = map.get(key);
        return value instanceof float[] ? (float[]) value : null;
    }

    public Asset getAsset(String key) {
        Object value = map.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
