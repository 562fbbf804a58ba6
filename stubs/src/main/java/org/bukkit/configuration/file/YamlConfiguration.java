// Stand-in for the Bukkit API, not the real one: a configuration read from and saved to YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Reads the file; empty when it is missing. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads YAML text. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object loaded = new Yaml().load(reader);
        return new YamlConfiguration(loaded instanceof Map
                ? (Map<String, Object>) loaded : new LinkedHashMap<>());
    }

    /** Writes this configuration to the file as block-style YAML. */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
