package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for a plug-in's base class: its server, its plugin.yml and its plugins/Name/config.yml. */
public class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private ClassLoader resources;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, ClassLoader resources) {
        this.server = server;
        this.description = description;
        this.resources = resources;
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public String getName() {
        return description.getName();
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public PluginCommand getCommand(String name) {
        // Any plug-in's command is returned here; Bukkit returns only this plug-in's own.
        return server.getCommandMap().getCommand(name) instanceof PluginCommand command ? command : null;
    }

    private Path configFile() {
        return Path.of("plugins", getName(), "config.yml");
    }

    /** Copies the jar's config.yml to the data folder when none is there. */
    public void saveDefaultConfig() {
        Path file = configFile();
        if (Files.exists(file)) {
            return;
        }
        try (InputStream bundled = resources.getResourceAsStream("config.yml")) {
            Files.createDirectories(file.getParent());
            Files.copy(bundled, file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        Path file = configFile();
        try (InputStream yaml = Files.exists(file) ? Files.newInputStream(file) : InputStream.nullInputStream()) {
            // Keys missing from the file are not filled from the jar's config.yml here, unlike
            // Bukkit, which sets that file as defaults.
            config = new FileConfiguration(yaml);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
