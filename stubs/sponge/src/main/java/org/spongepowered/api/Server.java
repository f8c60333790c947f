package org.spongepowered.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.manager.CommandManager;
import org.spongepowered.api.command.parameter.CommandContext;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.command.ExecuteCommandEvent;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.plugin.PluginManager;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.metadata.PluginMetadata;
import org.spongepowered.plugin.metadata.builtin.MetadataParser;

/**
 * Stand-in for a Sponge server, the host's part only: it loads the plug-ins named on its command
 * line, fires RegisterCommandEvent, then runs the commands typed on standard input as the README tells.
 */
public final class Server {

    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): (/.*)");

    private final CommandManager commandManager = new CommandManager();

    private record Container(PluginMetadata metadata, Object instance) implements PluginContainer {
        @Override
        public Logger logger() {
            return LogManager.getLogger(metadata.id());
        }

        @Override
        public Optional<URI> locateResource(URI relative) {
            return Optional.ofNullable(instance.getClass().getClassLoader().getResource(relative.getPath()))
                    .map(url -> URI.create(url.toString()));
        }
    }

    public CommandManager commandManager() {
        return commandManager;
    }

    public static void main(String[] pluginPaths) throws Exception {
        Sponge.server = new Server();
        Sponge.pluginManager = new PluginManager();
        URL[] urls = new URL[pluginPaths.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = Path.of(pluginPaths[i]).toUri().toURL();
        }
        ClassLoader classes = new URLClassLoader(urls, Server.class.getClassLoader());
        for (URL url : urls) {
            try (InputStream json = new URLClassLoader(new URL[] {url}, null)
                    .getResourceAsStream("META-INF/sponge_plugins.json")) {
                for (PluginMetadata metadata : MetadataParser.read(new InputStreamReader(json, StandardCharsets.UTF_8)).metadata()) {
                    Object instance = classes.loadClass(metadata.entrypoint()).getConstructor().newInstance();
                    Sponge.pluginManager.plugins().add(new Container(metadata, instance));
                }
            }
        }
        // Only RegisterCommandEvent is posted before input is read; Sponge also fires its other
        // lifecycle events, such as StartingEngineEvent.
        post(new RegisterCommandEvent<>(Sponge.server.commandManager));

        CommandContext console = new CommandContext("CONSOLE", true);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            Matcher playerLine = PLAYER_LINE.matcher(line);
            boolean isPlayer = playerLine.matches();
            // Each player line makes a new sender, so nothing about a player is kept between
            // lines.
            CommandContext sender = isPlayer ? new CommandContext(playerLine.group(1), false) : console;
            String[] words = (isPlayer ? playerLine.group(2) : line).replaceFirst("^/", "").split(" ", 2);
            if (words[0].isBlank()) {
                continue;
            }
            ExecuteCommandEvent.Pre event = new ExecuteCommandEvent.Pre(sender, words[0]);
            post(event);
            if (event.isCancelled()) {
                continue;
            }
            Optional<Command.Parameterized> command = Sponge.server.commandManager.commandMapping(words[0].toLowerCase(Locale.ROOT));
            if (command.isPresent()) {
                command.get().process(sender, words.length > 1 ? words[1] : "");
            } else {
                sender.sendMessage(Component.text("Unknown command: " + words[0], NamedTextColor.RED));
            }
        }
    }

    private static void post(Object event) throws ReflectiveOperationException {
        // Listeners run in plug-in load order and reflection order here; Sponge sorts them by the
        // order given in @Listener.
        for (PluginContainer plugin : Sponge.pluginManager.plugins()) {
            for (Method method : plugin.instance().getClass().getMethods()) {
                if (method.isAnnotationPresent(Listener.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(plugin.instance(), event);
                }
            }
        }
    }
}
