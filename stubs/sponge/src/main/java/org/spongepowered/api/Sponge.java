package org.spongepowered.api;

import org.spongepowered.api.plugin.PluginManager;

/** Stand-in for Sponge's entry point to the running server, set up by the stand-in server. */
public final class Sponge {

    static Server server;
    static PluginManager pluginManager;

    public static Server server() {
        return server;
    }

    public static PluginManager pluginManager() {
        return pluginManager;
    }
}
