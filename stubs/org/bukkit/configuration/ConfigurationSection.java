// Stand-in for the Bukkit API: nested maps of values, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * The deep flag is ignored and only top-level keys come back, whereas Bukkit with deep true
     * also lists every nested path.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) { return Objects.toString(get(path), def); }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path) { return getLong(path, 0); }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = map;
        for (int i = 0; i < keys.length - 1; i++) {
            at = (Map<String, Object>) at.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        at.put(keys[keys.length - 1], value);
    }

    private Object get(String path) {
        Object at = map;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map<?, ?> m)) return null;
            at = m.get(key);
        }
        return at;
    }
}
