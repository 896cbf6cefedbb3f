// Stand-in for the Bukkit API, written for this project: only the members the plug-in and the
// stand-in JavaPlugin call. Top-level keys only; YAML is read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A plug-in's settings: the values of its config file over the defaults of the config.yml in its
 * jar.
 */
public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public FileConfigurationOptions options() {
        return options;
    }

    //Reads the defaults (when given), then the file's values when the file exists
    public void load(InputStream defaultsYml, File file) throws IOException {
        defaults.putAll(read(defaultsYml));
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                values.putAll(read(in));
            }
        }
    }

    //Writes the values that were loaded or set
    public void save(File file) throws IOException {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getParentFile().toPath());
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(dumperOptions).dump(values, out);
        }
    }

    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    private static Map<String, Object> read(InputStream yml) {
        Map<String, Object> map = yml == null ? null : new Yaml().load(yml);
        return map == null ? Map.of() : map;
    }
}
