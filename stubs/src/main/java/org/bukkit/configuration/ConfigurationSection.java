// Stand-in for the Bukkit API, not the real one: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    /** The number at the path, or 0. */
    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    /** A new list of the values at the path, empty when it holds no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /** The section at the path, or null when it holds no section. */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section
                ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /** The keys directly below this section; the stand-in has no deep listing. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : map.keySet()) {
            keys.add(String.valueOf(key));
        }
        return keys;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            section.remove(last);
        } else {
            section.put(last, value);
        }
    }
}
