package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in: a plug-in's plugin.yml. */
public class PluginDescriptionFile extends FileConfiguration {

    /**
     * A plugin.yml without a name or version still loads here, and its getter gives null; Bukkit's
     * constructor throws for it.
     */
    public PluginDescriptionFile(InputStream yaml) {
        super(yaml);
    }

    public String getName() {
        return getString("name", null);
    }

    public String getVersion() {
        return getString("version", null);
    }
}
