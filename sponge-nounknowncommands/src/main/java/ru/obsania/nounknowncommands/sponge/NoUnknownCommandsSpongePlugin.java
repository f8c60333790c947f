/*
 * Cancels any executed command whose name has no registered mapping and sends the sender a
 * configurable message instead. On command registration it copies a bundled config.yml into place
 * if none exists, parses four message strings with a small line-based reader, and turns them into
 * Adventure components using '&' colour codes. It also registers /nounknowncommands (alias nuc)
 * with a reload child that rereads the file behind a permission check. The four message fields are
 * volatile and replaced on each load, so the command listener always reads the latest published
 * values.
 */
package ru.obsania.nounknowncommands.sponge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandResult;
import org.spongepowered.api.command.parameter.CommandContext;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.command.ExecuteCommandEvent;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;

@Plugin("nounknowncommands")
public final class NoUnknownCommandsSpongePlugin {

    private static final String RELOAD_PERMISSION = "nounknowncommands.reload";

    /**
     * Uses '&' as the colour character, enables hex colours, and accepts the repeated form where a
     * hex colour is written as &x followed by six '&'-prefixed digits.
     */
    private final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();
    /**
     * A relative path, so it resolves against the server's working directory.
     */
    private final Path configPath = Path.of("config", "NoUnknownCommands", "config.yml");

    /**
     * Starts empty rather than null, so a send before the first load shows nothing instead of
     * failing; volatile because loads and command handling may run on different threads.
     */
    private volatile Component unknownCommandMessage = Component.empty();
    private volatile Component reloadSuccessMessage = Component.empty();
    private volatile Component noPermissionMessage = Component.empty();
    private volatile Component usageMessage = Component.empty();

    @Listener
    public void onRegisterCommands(final RegisterCommandEvent<Command.Parameterized> event) {
        // The file must exist before it is read; either step throws IllegalStateException on I/O
        // failure, which ends this registration before any command is registered.
        ensureConfig();
        loadMessages();

        final PluginContainer container = Sponge.pluginManager().fromInstance(this)
                .orElseThrow(() -> new IllegalStateException("Could not resolve Sponge plugin container."));
        final Command.Parameterized reload = Command.builder()
                .terminal(true)
                .executor(this::executeReload)
                .build();
        // Terminal so a bare /nuc runs its own executor and prints usage, while "reload"
        // dispatches to the child.
        final Command.Parameterized nuc = Command.builder()
                .terminal(true)
                .addChild(reload, "reload")
                .executor(context -> {
                    context.sendMessage(this.usageMessage);
                    return CommandResult.success();
                })
                .build();

        event.register(container, nuc, "nounknowncommands", "nuc");
    }

    @Listener
    public void onCommand(final ExecuteCommandEvent.Pre event) {
        // Lowercased with Locale.ROOT so the mapping lookup is case-insensitive and does not
        // depend on the server's default locale.
        final String command = event.command().toLowerCase(Locale.ROOT);
        if (command.isEmpty()) {
            return;
        }

        // Any registered command, including this plugin's own aliases, passes through untouched.
        if (Sponge.server().commandManager().commandMapping(command).isPresent()) {
            return;
        }

        event.setCancelled(true);
        event.commandCause().sendMessage(this.unknownCommandMessage);
    }

    private CommandResult executeReload(final CommandContext context) {
        // A denied sender still gets CommandResult.success(), with only the no-permission message
        // as feedback.
        if (!context.hasPermission(RELOAD_PERMISSION)) {
            context.sendMessage(this.noPermissionMessage);
            return CommandResult.success();
        }

        // Rereads the existing file without recreating it, so a deleted config makes this throw
        // IllegalStateException.
        loadMessages();
        context.sendMessage(this.reloadSuccessMessage);
        return CommandResult.success();
    }

    private void ensureConfig() {
        // An existing file is never overwritten, so user edits survive restarts.
        if (Files.exists(this.configPath)) {
            return;
        }

        try {
            Files.createDirectories(this.configPath.getParent());
            try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                if (inputStream == null) {
                    throw new IOException("Bundled config.yml is missing.");
                }
                // REPLACE_EXISTING keeps the copy from failing if the file appears between the
                // exists check and this line.
                Files.copy(inputStream, this.configPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (final IOException exception) {
            throw new IllegalStateException("Could not create Sponge config file: " + this.configPath, exception);
        }
    }

    /**
     * Fields are assigned one by one, so a reader running during a reload can briefly see old and
     * new messages mixed.
     */
    private void loadMessages() {
        final ConfigMessages config = readConfig();
        this.unknownCommandMessage = deserialize(config.customMessage());
        this.reloadSuccessMessage = deserialize(config.reloadSuccess());
        this.noPermissionMessage = deserialize(config.noPermission());
        this.usageMessage = deserialize(config.usage());
    }

    private ConfigMessages readConfig() {
        try {
            return ConfigMessages.from(Files.readAllLines(this.configPath));
        } catch (final IOException exception) {
            throw new IllegalStateException("Could not read Sponge config file: " + this.configPath, exception);
        }
    }

    private Component deserialize(final String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        // Section signs become '&' so both code styles work, e.g. "§cHi" becomes "&cHi" and
        // renders as red "Hi".
        return this.legacySerializer.deserialize(text.replace('§', '&'));
    }

    private record ConfigMessages(String customMessage, String reloadSuccess, String noPermission, String usage) {
        private static ConfigMessages from(final List<String> lines) {
            String customMessage = null;
            String reloadSuccess = null;
            String noPermission = null;
            String usage = null;

            for (int index = 0; index < lines.size(); index++) {
                // Comments are stripped before the blank check, so comment-only lines are skipped
                // entirely.
                final String rawLine = stripComment(lines.get(index));
                if (rawLine.isBlank()) {
                    continue;
                }

                final String line = rawLine.trim();
                // Block-list form: the following lines starting with '-' are joined by newlines,
                // e.g. "- '&cNo'" then "- '&7Try /help'" gives "&cNo\n&7Try /help". Indentation is
                // not checked, and with no dash lines the earlier value is kept.
                if (line.equals("custom-message:")) {
                    final List<String> values = new ArrayList<>();
                    while (index + 1 < lines.size()) {
                        final String nextLine = stripComment(lines.get(index + 1)).trim();
                        if (!nextLine.startsWith("-")) {
                            break;
                        }
                        values.add(unquote(nextLine.substring(1).trim()));
                        // Advancing here stops consumed list items from being reparsed as keys.
                        index++;
                    }
                    customMessage = values.isEmpty() ? customMessage : String.join("\n", values);
                    continue;
                }

                // Splits at the first colon so values may contain colons, e.g. "usage: &eUsage:
                // /nuc reload" yields key "usage" and value "&eUsage: /nuc reload".
                final int separator = line.indexOf(':');
                if (separator < 0) {
                    continue;
                }

                final String key = line.substring(0, separator).trim();
                final String value = unquote(line.substring(separator + 1).trim());

                // Unknown keys are ignored, nesting is not tracked, and a later line with the same
                // key overrides an earlier one.
                switch (key) {
                    case "custom-message" -> customMessage = value;
                    case "reload-success" -> reloadSuccess = value;
                    case "no-permission" -> noPermission = value;
                    case "usage" -> usage = value;
                    default -> {
                    }
                }
            }

            return new ConfigMessages(
                    fallback(customMessage, "&cUnknown command."),
                    fallback(reloadSuccess, "&aNoUnknownCommands configuration reloaded."),
                    fallback(noPermission, "&cYou do not have permission to use this command."),
                    fallback(usage, "&eUsage: /nounknowncommands reload")
            );
        }

        private static String stripComment(final String line) {
            boolean singleQuote = false;
            boolean doubleQuote = false;
            for (int index = 0; index < line.length(); index++) {
                final char character = line.charAt(index);
                // Each quote kind toggles only outside the other kind. An unmatched apostrophe
                // leaves the rest of the line counted as quoted, so a later '#' stays in the
                // value. As in YAML, a '#' opens a comment only after whitespace, so "a#1" stays.
                if (character == '\'' && !doubleQuote) {
                    singleQuote = !singleQuote;
                } else if (character == '"' && !singleQuote) {
                    doubleQuote = !doubleQuote;
                } else if (character == '#' && !singleQuote && !doubleQuote
                        && (index == 0 || Character.isWhitespace(line.charAt(index - 1)))) {
                    return line.substring(0, index);
                }
            }
            return line;
        }

        /**
         * Removes one pair of matching outer quotes and nothing else; escapes are not processed,
         * and mismatched quotes such as "'abc\"" stay as written.
         */
        private static String unquote(final String value) {
            if (value.length() >= 2) {
                final char first = value.charAt(0);
                final char last = value.charAt(value.length() - 1);
                if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
                    return value.substring(1, value.length() - 1);
                }
            }
            return value;
        }

        private static String fallback(final String value, final String fallback) {
            // Empty counts as missing, so "usage: ''" falls back to the default usage text.
            return value == null || value.isEmpty() ? fallback : value;
        }
    }
}
