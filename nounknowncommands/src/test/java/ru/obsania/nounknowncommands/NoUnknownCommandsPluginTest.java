package ru.obsania.nounknowncommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the stand-in servers of the README: "bukkit" is Spigot-like, "paper" Paper-like. */
class NoUnknownCommandsPluginTest {

    /**
     * A relative path resolved against the working directory, so the tests expect to run from the
     * module folder once the classes are compiled.
     */
    private static final String PLUGIN = Path.of("target/classes").toAbsolutePath().toString();
    private static final String PLACEHOLDER_API = StandInServer.stub("placeholderapi");
    private static final String UNKNOWN = "[Steve] &cUnknown command. &6Type /help for help.\n";
    private static final String HELP = "[Steve] Commands: help, minecraft:help, nounknowncommands\n";
    private static final String CONSOLE_MESSAGE = "separate-console-message: true\ncustom-console-message: '&eNo such command'";

    @TempDir
    Path folder;
    /**
     * Set by start so that the reload test can rewrite the file while that server is still
     * running.
     */
    private Path config;

    /** Starts a server in a new folder, with config.yml written there first. */
    private StandInServer start(String server, String configText, String... plugins) throws Exception {
        // Each call gets a new directory under the JUnit folder, so a test that starts two servers
        // keeps their configs apart.
        config = Files.createTempDirectory(folder, server).resolve("plugins/NoUnknownCommands/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, configText);
        // Climbing three parents from config.yml (NoUnknownCommands, plugins) lands on the server
        // folder that holds plugins.
        return new StandInServer(config.getParent().getParent().getParent(), server, plugins);
    }

    /** What the senders were told, without the plug-in's log. */
    private String run(String server, String configText, String... lines) throws Exception {
        // stop types every line, closes the input and reads until the process ends, so all answers
        // are in.
        return said(start(server, configText, PLUGIN).stop(lines));
    }

    private static String said(String printed) {
        return printed.lines().filter(line -> !line.startsWith("[NoUnknownCommands]"))
                .map(line -> line + "\n").collect(Collectors.joining());
    }

    @Test
    void enableWritesTheDefaultConfigAndRegistersListenersAndCommand() throws Exception {
        // No config is written here, so the plug-in must create one; PlaceholderAPI comes first in
        // the plug-in list.
        String printed = new StandInServer(folder, "paper", PLACEHOLDER_API, PLUGIN)
                .stop("Steve: /foo", "foo", "Steve: /nounknowncommands");

        // The created file must equal the bundled config.yml byte for byte.
        assertEquals(Files.readString(Path.of(PLUGIN, "config.yml")),
                Files.readString(folder.resolve("plugins/NoUnknownCommands/config.yml")));
        assertTrue(printed.contains("Paper UnknownCommandEvent detected"), printed);
        assertTrue(printed.contains("PlaceholderAPI found"), printed);
        assertTrue(printed.contains("[NoUnknownCommands] NoUnknownCommands v1.0.0 enabled."), printed);
        // The console's bare "foo" gets the same default answer, and /nounknowncommands with no
        // argument answers with usage.
        assertEquals(UNKNOWN + UNKNOWN.replace("Steve", "CONSOLE") + "[Steve] &eUsage: /nounknowncommands reload\n",
                said(printed));
    }

    @Test
    void playerUnknownCommandIsCancelledAndAnsweredWhileKnownOnesRun() throws Exception {
        String answer = "[Steve] &cNo such command.\n[Steve] &7Try /help\n";
        assertEquals(answer + answer + HELP + HELP, run("bukkit", "custom-message: ['&cNo such command.', '&7Try /help']",
                "Steve: /foo", "Steve: /Foo bar", "Steve: /help", "Steve: /minecraft:help"));
    }

    @Test
    void cooldownSilencesRepeatsUntilItRunsOut() throws Exception {
        StandInServer server = start("bukkit", "cooldown: {enabled: true, seconds: 1}", PLUGIN);
        // Waiting for the first answer makes sure the cooldown has started before the repeat is
        // typed.
        server.type(UNKNOWN.trim(), "Steve: /foo");

        // The repeat inside the one-second cooldown prints nothing, so the first line that comes
        // back is the help reply.
        assertEquals(HELP, said(server.type("Commands:", "Steve: /foo", "Steve: /help")));
        // 1100 ms is past the 1-second cooldown, so the next /foo is answered again.
        Thread.sleep(1100);
        assertEquals(UNKNOWN, said(server.stop("Steve: /foo")));
    }

    @Test
    void hiddenMessageCancelsWithoutAnswer() throws Exception {
        assertEquals(HELP, run("bukkit", "hide-unknown-command-message: true", "Steve: /foo", "Steve: /help"));
    }

    @Test
    void placeholderApiFillsInThePlayerName() throws Exception {
        assertEquals("[Steve] &cNo, Steve.\n", said(start("bukkit", "custom-message: '&cNo, %player_name%.'",
                PLACEHOLDER_API, PLUGIN).stop("Steve: /foo")));
    }

    @Test
    void spigotConsoleGetsItsOwnMessageUnlessHiddenOrCoolingDown() throws Exception {
        // Console lines get the separate message with or without a leading slash; the player still
        // gets the default.
        assertEquals("[CONSOLE] &eNo such command\n".repeat(2) + UNKNOWN,
                run("bukkit", CONSOLE_MESSAGE, "foo", "/bar baz", "Steve: /foo"));
        // The console's unknown "foo" gets no answer, while its known "help" still runs.
        assertEquals(HELP.replace("Steve", "CONSOLE"), run("bukkit", "hide-console-message: true", "foo", "help"));
        assertEquals(UNKNOWN.replace("Steve", "CONSOLE"),
                run("bukkit", "cooldown: {enabled: true, seconds: 60}", "foo", "bar"));
    }

    @Test
    void paperConsoleGetsTheConfiguredMessageInsteadOfTheServers() throws Exception {
        // Exactly one line: the server's own unknown-command text must not appear next to the
        // configured one.
        assertEquals("[CONSOLE] &eNo such command\n", run("paper", CONSOLE_MESSAGE, "foo"));
    }

    @Test
    void reloadReadsTheConfigAgainWithThePermission() throws Exception {
        StandInServer server = start("bukkit", "custom-message: '&cOld'", PLUGIN);
        // Waiting for the old answer ensures the first config was read before the file is
        // replaced.
        server.type("[Steve] &cOld", "Steve: /foo");
        Files.writeString(config, "custom-message: '&cNew'\nreload-success: '&aReloaded'");

        // The player lacks the permission; the console's reload takes the new message; an unknown
        // subcommand gets the usage.
        assertEquals("[Steve] &cYou do not have permission to use this command.\n[CONSOLE] &aReloaded\n"
                + "[Steve] &cNew\n[CONSOLE] &eUsage: /nounknowncommands reload\n", said(server.stop(
                "Steve: /nounknowncommands reload", "nounknowncommands reload", "Steve: /foo", "nounknowncommands now")));
    }

    @Test
    void tabCompletionOffersReload() throws Exception {
        assertEquals("[Steve] tab: [reload]\n", run("bukkit", "", "Steve: /nounknowncommands ?"));
    }

    @Test
    void listsSkipEmptyItemsOrFallBackAndMessagesSplitOnLineBreaks() throws Exception {
        // "~" (null) and '' are skipped, the empty console list falls back to custom-message, and
        // the "\n" in usage splits it into two lines.
        assertEquals("[Steve] &cOnly this\n[CONSOLE] &cOnly this\n[Steve] &eA\n[Steve] &eB\n", run("bukkit",
                "custom-message: [~, '', '&cOnly this']\ncustom-console-message: []\nseparate-console-message: true\n"
                + "usage: \"&eA\\n&eB\"", "Steve: /foo", "foo", "Steve: /nounknowncommands"));
    }
}
