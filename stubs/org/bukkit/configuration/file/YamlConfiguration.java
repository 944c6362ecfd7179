// Stand-in for the Bukkit API: a configuration kept as YAML, read and written through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(in);
        } catch (IOException | RuntimeException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> root) cfg.map.putAll(stringKeys(root));
        return cfg;
    }

    // A key such as a claim id loads as a number; paths name it as a string.
    private static Map<String, Object> stringKeys(Map<?, ?> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? stringKeys(m) : v));
        return out;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
