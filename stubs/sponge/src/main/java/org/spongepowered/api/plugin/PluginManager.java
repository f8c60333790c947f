package org.spongepowered.api.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.spongepowered.plugin.PluginContainer;

/** Stand-in for Sponge's plug-in manager: the containers of the loaded plug-ins. */
public final class PluginManager {

    private final List<PluginContainer> plugins = new ArrayList<>();

    public Optional<PluginContainer> fromInstance(Object instance) {
        return plugins.stream().filter(plugin -> plugin.instance() == instance).findFirst();
    }

    public Collection<PluginContainer> plugins() {
        return plugins;
    }
}
