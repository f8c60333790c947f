package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for a YAML configuration, read with SnakeYAML; a dotted path such as cooldown.enabled finds a nested value. */
public class FileConfiguration {

    private final Object root;

    public FileConfiguration(InputStream yaml) {
        root = new Yaml().load(yaml);
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    /** A section or a list is no string: the default is returned for it. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof List ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> value ? value : def;
    }
}
