/*
 * Cancels player and console commands whose label resolves neither as typed nor under the
 * "minecraft:" prefix in the server's CommandMap, and replies with configured text instead of the
 * server's unknown-command output. onEnable finds the CommandMap by reflection, loads the config
 * into fields and registers listeners; when Paper's UnknownCommandEvent class exists, a separate
 * listener handles that event and the console handler here returns early. Messages are colorized
 * with '&' codes at load time, may span several lines, and go through PlaceholderAPI for players
 * when that plugin is installed. An optional cooldown throttles replies per player and,
 * separately, for the console. The reload subcommand re-reads the config into the same fields.
 */
package ru.obsania.nounknowncommands;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class NoUnknownCommandsPlugin extends JavaPlugin implements Listener, TabExecutor {

    /**
     * Checked only for the reload subcommand; any other arguments get the usage text without a
     * permission check.
     */
    private static final String RELOAD_PERMISSION = "nounknowncommands.reload";

    /**
     * Set once in onEnable; isUnknownCommand dereferences it, which holds because onEnable returns
     * before registering listeners when the lookup fails.
     */
    private CommandMap commandMap;
    /**
     * These package-private fields are read directly by PaperUnknownCommandListener and are all
     * overwritten by loadMessages.
     */
    String unknownCommandMessage;
    String unknownCommandConsoleMessage;
    boolean separateConsoleMessage;
    boolean hideUnknownCommandMessage;
    boolean hideConsoleMessage;
    private String reloadSuccessMessage;
    private String noPermissionMessage;
    private String usageMessage;
    /**
     * Zero when the cooldown is disabled; for example, cooldown.seconds set to 2 gives 2000.
     */
    private long cooldownMillis;

    /**
     * Maps a player UUID to the time of the last reply in milliseconds; entries are only removed
     * when a reload clears the map.
     */
    private final Map<UUID, Long> cooldownMap = new ConcurrentHashMap<>();
    /**
     * One timestamp shared by every non-player sender that reaches onServerCommand.
     */
    private long consoleCooldownTs = 0L;
    private boolean placeholderApiEnabled = false;
    private boolean paperEventAvailable = false;

    @Override
    public void onEnable() {
        // Writes the bundled config on first run so that loadMessages reads real values rather
        // than only its defaults.
        saveDefaultConfig();
        loadMessages();

        commandMap = findCommandMap();
        if (commandMap == null) {
            getLogger().severe("Could not access the server CommandMap. Unknown command handling is unavailable.");
            // Returning here skips listener registration, so no handler can run with a null
            // commandMap.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Detect Paper API for cleaner unknown command interception
        try {
            // Only probes for the Paper class; the listener that references Paper types is created
            // only after this lookup succeeds.
            Class.forName("com.destroystokyo.paper.event.server.UnknownCommandEvent");
            paperEventAvailable = true;
            getLogger().info("Paper UnknownCommandEvent detected - using Paper API for clean interception.");
            getServer().getPluginManager().registerEvents(
                    new PaperUnknownCommandListener(this), this);
        } catch (ClassNotFoundException ignored) {
            paperEventAvailable = false;
        }

        // Registered on every server type, so player commands go through onPlayerCommand even when
        // the Paper listener is also active.
        getServer().getPluginManager().registerEvents(this, this);

        PluginCommand command = getCommand("nounknowncommands");
        if (command == null) {
            getLogger().severe("Command 'nounknowncommands' is missing from plugin.yml.");
            // Listeners are already registered, so interception still works, but PlaceholderAPI
            // detection below is skipped and placeholders stay off.
            return;
        }

        command.setExecutor(this);
        command.setTabCompleter(this);

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderApiEnabled = true;
            getLogger().info("PlaceholderAPI found - placeholders enabled in messages.");
        }

        getLogger().info("NoUnknownCommands v" + getDescription().getVersion() + " enabled.");
    }

    /**
     * With ignoreCancelled, commands another plugin has already cancelled are left untouched.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!isUnknownCommand(event.getMessage())) {
            return;
        }

        // Cancelled before the hide and cooldown checks, so the server's own reply is suppressed
        // even when nothing is sent.
        event.setCancelled(true);
        Player player = event.getPlayer();

        if (hideUnknownCommandMessage) {
            return;
        }

        // Checked before the timestamp is updated, so blocked attempts do not extend the window:
        // with 2000 ms, commands at 0, 1500 and 2100 ms get replies at 0 and 2100.
        if (isCooldownActive(player.getUniqueId())) {
            return;
        }
        updateCooldown(player.getUniqueId());

        sendConfiguredMessage(player, applyPlaceholders(player, unknownCommandMessage));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onServerCommand(ServerCommandEvent event) {
        // If Paper event is available, the Paper listener handles the console
        if (paperEventAvailable) {
            return;
        }

        String command = event.getCommand();
        if (command == null || command.isEmpty()) {
            return;
        }

        // Console input usually has no slash; it is prefixed to match the player message form
        // before the label is extracted.
        if (!isUnknownCommand(command.startsWith("/") ? command : "/" + command)) {
            return;
        }

        event.setCancelled(true);

        if (hideConsoleMessage) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Same windowing as for players, but against the single shared console timestamp.
        if (cooldownMillis > 0 && (currentTimeMillis - consoleCooldownTs) < cooldownMillis) {
            return;
        }
        consoleCooldownTs = currentTimeMillis;

        // Console text is sent without placeholder expansion, since there is no player.
        String message = separateConsoleMessage ? unknownCommandConsoleMessage : unknownCommandMessage;
        sendConfiguredMessage(event.getSender(), message);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only exactly one argument equal to "reload", ignoring case, reloads; every path returns
        // true so Bukkit never prints the plugin.yml usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission(RELOAD_PERMISSION)) {
                sendConfiguredMessage(sender, noPermissionMessage);
                return true;
            }

            reloadConfig();
            loadMessages();
            sendConfiguredMessage(sender, reloadSuccessMessage);
            return true;
        }

        sendConfiguredMessage(sender, usageMessage);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Suggests "reload" whatever has been typed and whether or not the sender holds the
            // permission.
            return Collections.singletonList("reload");
        }
        return Collections.emptyList();
    }

    void loadMessages() {
        FileConfiguration config = getConfig();
        hideUnknownCommandMessage = config.getBoolean("hide-unknown-command-message", false);
        hideConsoleMessage = config.getBoolean("hide-console-message", false);
        separateConsoleMessage = config.getBoolean("separate-console-message", false);
        unknownCommandMessage = readConfigMessage(config, "custom-message", ChatColor.RED + "Unknown command. "
                + ChatColor.GOLD + "Type /help for help.");
        // Falls back to the player message already read above, so this line must stay after it.
        unknownCommandConsoleMessage = readConfigMessage(config, "custom-console-message", unknownCommandMessage);
        reloadSuccessMessage = colorize(config.getString("reload-success",
                ChatColor.GREEN + "NoUnknownCommands configuration reloaded."));
        noPermissionMessage = colorize(config.getString("no-permission",
                ChatColor.RED + "You do not have permission to use this command."));
        usageMessage = colorize(config.getString("usage", ChatColor.YELLOW + "Usage: /nounknowncommands reload"));

        // The ternary yields seconds or 0 before multiplying by a long: cooldown enabled with 3
        // seconds gives 3000, disabled gives 0.
        cooldownMillis = (config.getBoolean("cooldown.enabled", false)
                ? config.getInt("cooldown.seconds", 2) : 0) * 1000L;
        // Stale timestamps are cleared only when the cooldown is on; when it is off,
        // isCooldownActive ignores them anyway.
        if (cooldownMillis > 0) {
            cooldownMap.clear();
            consoleCooldownTs = 0L;
        }
    }

    /**
     * A list value becomes its non-null, non-empty entries joined with "\n"; a list with no usable
     * entries, or any non-list value, falls back to getString with the default.
     */
    private String readConfigMessage(FileConfiguration configuration, String path, String defaultValue) {
        if (configuration.isList(path)) {
            List<?> list = configuration.getList(path, new ArrayList<Object>());
            List<String> lines = new ArrayList<>();
            for (Object value : list) {
                if (value != null && !String.valueOf(value).isEmpty()) {
                    lines.add(String.valueOf(value));
                }
            }
            if (!lines.isEmpty()) {
                return colorize(String.join("\n", lines));
            }
        }

        String value = configuration.getString(path, defaultValue);
        return colorize(value != null ? value : defaultValue);
    }

    /**
     * For "/Foo bar" this looks up "foo", then "minecraft:foo"; empty input or a blank label
     * returns false and leaves the command to the server.
     */
    boolean isUnknownCommand(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }

        String commandLabel = getCommandLabel(message);
        if (commandLabel.isEmpty()) {
            return false;
        }

        if (commandMap.getCommand(commandLabel.toLowerCase(Locale.ROOT)) != null) {
            return false;
        }

        return commandMap.getCommand("minecraft:" + commandLabel.toLowerCase(Locale.ROOT)) == null;
    }

    private String getCommandLabel(String message) {
        // For example, "  /warp home " becomes "warp home" and then the label "warp".
        String trimmed = message.trim();
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }

        int separator = trimmed.indexOf(' ');
        String label = separator >= 0 ? trimmed.substring(0, separator) : trimmed;
        return label.trim();
    }

    String applyPlaceholders(Player player, String message) {
        if (placeholderApiEnabled && player != null) {
            try {
                // Any exception from PlaceholderAPI falls back to the raw message, so a reply is
                // still sent.
                return PlaceholderAPI.setPlaceholders(player, message);
            } catch (Exception ignored) {
                return message;
            }
        }
        return message;
    }

    void sendConfiguredMessage(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // \R matches any line break, so both the "\n" joins from list messages and literal CRLFs
        // become separate sendMessage calls; an empty message sends nothing, which also silences
        // replies without the hide flags.
        String[] lines = message.split("\\R");
        for (String line : lines) {
            sender.sendMessage(line);
        }
    }

    /**
     * Null becomes "", which sendConfiguredMessage then skips.
     */
    private String colorize(String text) {
        if (text == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private boolean isCooldownActive(UUID uuid) {
        // Also covers a reload that turned the cooldown off while old timestamps remain in the
        // map.
        if (cooldownMillis <= 0) {
            return false;
        }
        Long lastUsed = cooldownMap.get(uuid);
        if (lastUsed == null) {
            return false;
        }
        return (System.currentTimeMillis() - lastUsed) < cooldownMillis;
    }

    private void updateCooldown(UUID uuid) {
        if (cooldownMillis <= 0) {
            return;
        }
        cooldownMap.put(uuid, System.currentTimeMillis());
    }

    /**
     * Tries, in order, a public getCommandMap method, a field named commandMap in the class or a
     * superclass, then any field of CommandMap type, and returns null if all of them fail.
     */
    private CommandMap findCommandMap() {
        Server server = getServer();
        try {
            Method getCommandMapMethod = server.getClass().getMethod("getCommandMap");
            getCommandMapMethod.setAccessible(true);
            return (CommandMap) getCommandMapMethod.invoke(server);
        } catch (Exception ignored) {
        }

        Class<?> currentClass = server.getClass();
        while (currentClass != null && currentClass != Object.class) {
            try {
                Field field = currentClass.getDeclaredField("commandMap");
                field.setAccessible(true);
                Object value = field.get(server);
                if (value instanceof CommandMap) {
                    return (CommandMap) value;
                }
            } catch (NoSuchFieldException ignored) {
            } catch (Exception e) {
                // A failure other than a missing field aborts the whole search, including the
                // type-based scan below.
                Logger.getLogger(this.getName()).severe("Reflection error accessing commandMap: " + e.getMessage());
                return null;
            }
            currentClass = currentClass.getSuperclass();
        }

        currentClass = server.getClass();
        while (currentClass != null && currentClass != Object.class) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (CommandMap.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(server);
                        if (value instanceof CommandMap) {
                            return (CommandMap) value;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }

        return null;
    }
}
