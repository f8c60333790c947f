package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Spigot-like server, the host's part only: it loads the plug-ins named on its
 * command line, then runs the commands typed on standard input as the README tells.
 */
public class Server {

    protected static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): (/.*)");

    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new Console("CONSOLE");
    private final Map<String, Player> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        new Server().run(args);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    protected void run(String[] pluginPaths) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Map<String, Command> commands = commandMap.getKnownCommands();
        Command help = (sender, label, args) -> {
            sender.sendMessage("Commands: " + String.join(", ", commands.keySet()));
            return true;
        };
        commands.put("help", help);
        commands.put("minecraft:help", help);

        URL[] urls = new URL[pluginPaths.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = Path.of(pluginPaths[i]).toUri().toURL();
        }
        // One class loader for all plug-ins, so that one sees the classes of another it uses.
        ClassLoader classes = new URLClassLoader(urls, getClass().getClassLoader());
        List<JavaPlugin> plugins = new ArrayList<>();
        for (URL url : urls) {
            JavaPlugin plugin = pluginManager.loadPlugin(url, classes, this);
            if (plugin.getDescription().get("commands") instanceof Map<?, ?> declared) {
                for (Object name : declared.keySet()) {
                    commands.put(name.toString(), new PluginCommand());
                }
            }
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                type(line);
            }
        }
    }

    /** Fires the event that the sender's command makes, then runs the command unless it was cancelled. */
    private void type(String line) throws ReflectiveOperationException {
        Matcher playerLine = PLAYER_LINE.matcher(line);
        boolean isPlayer = playerLine.matches();
        CommandSender sender = isPlayer ? players.computeIfAbsent(playerLine.group(1), OnlinePlayer::new) : console;
        String text = isPlayer ? playerLine.group(2) : line;
        boolean tab = text.endsWith("?");
        if (!tab) {
            Cancellable event = isPlayer ? new PlayerCommandPreprocessEvent((Player) sender, text)
                    : new ServerCommandEvent(sender, text);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        String[] words = text.replaceFirst("^/", "").replaceFirst("\\?$", "").split(" ", -1);
        Command command = commandMap.getCommand(words[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab) {
            sender.sendMessage("tab: " + (command == null ? List.of() : command.tabComplete(sender, words[0], args)));
        } else if (command == null) {
            unknownCommand(sender);
        } else {
            command.execute(sender, words[0], args);
        }
    }

    protected void unknownCommand(CommandSender sender) throws ReflectiveOperationException {
        sender.sendMessage(UNKNOWN_COMMAND);
    }

    /** The console holds every permission, a player none. */
    private static class Console implements CommandSender {

        private final String name;

        Console(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            // Messages go to standard output with section signs shown as &; Bukkit sends them to
            // the player's client instead.
            System.out.println("[" + name + "] " + message.replace('\u00a7', '&'));
        }

        @Override
        public boolean hasPermission(String permission) {
            // A player holds no permission at all in this stub, unlike Bukkit, where permissions
            // and operator status decide.
            return !(this instanceof Player);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private static class OnlinePlayer extends Console implements Player {

        OnlinePlayer(String name) {
            super(name);
        }

        @Override
        public UUID getUniqueId() {
            // Derived from the name alone here, not from "OfflinePlayer:" plus the name as on an
            // offline-mode server.
            return UUID.nameUUIDFromBytes(getName().getBytes());
        }
    }
}
