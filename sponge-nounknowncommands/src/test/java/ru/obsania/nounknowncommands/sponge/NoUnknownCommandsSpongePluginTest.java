package ru.obsania.nounknowncommands.sponge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.obsania.nounknowncommands.StandInServer;

/** Each job through the stand-in Sponge server of the README. */
class NoUnknownCommandsSpongePluginTest {

    private static final String PLUGIN = Path.of("target/classes").toAbsolutePath().toString();
    private static final String USAGE = "[Steve] &eUsage: /nounknowncommands reload\n";

    @TempDir
    Path folder;

    private Path config() throws IOException {
        // createDirectories returns the directory, so this both makes sure the folder exists and
        // gives the file's path.
        return Files.createDirectories(folder.resolve("config/NoUnknownCommands")).resolve("config.yml");
    }

    private void writeConfig(String text) throws IOException {
        Files.writeString(config(), text);
    }

    private String run(String... lines) throws Exception {
        return new StandInServer(folder, "sponge", PLUGIN).stop(lines);
    }

    @Test
    void startCreatesTheConfigOnlyWhenMissingAndRegistersBothAliases() throws Exception {
        // With no file yet, both the full name and the /nuc alias answer with the default usage.
        assertEquals(USAGE + USAGE, run("Steve: /nounknowncommands", "Steve: /nuc"));
        assertEquals(Files.readString(Path.of(PLUGIN, "config.yml")), Files.readString(config()));

        // Once a file exists the plug-in must read it and leave it as written, which the next two
        // checks confirm.
        writeConfig("usage: '&eEdited'");
        assertEquals("[Steve] &eEdited\n", run("Steve: /nuc"));
        assertEquals("usage: '&eEdited'", Files.readString(config()));
    }

    @Test
    void unknownCommandInAnyCaseIsCancelledAndAnswered() throws Exception {
        // The second line uses a section sign instead of &, yet both come out as & in the expected
        // answer.
        writeConfig("custom-message:\n  - \"&cNo such command.\"\n  - \"\u00a77Try /help\"\n");

        String answer = "[Steve] &cNo such command.\n[Steve] &7Try /help\n";
        // The console's "FOO bar" is unknown in any case, while "/NUC" still finds the alias.
        assertEquals(answer + answer.replace("Steve", "CONSOLE") + answer + USAGE,
                run("Steve: /foo", "FOO bar", "Steve: /Foo", "Steve: /NUC"));
    }

    @Test
    void reloadReadsTheConfigAgainWithThePermission() throws Exception {
        writeConfig("usage: '&eOld'");
        StandInServer server = new StandInServer(folder, "sponge", PLUGIN);
        server.type("[Steve] &eOld", "Steve: /nuc");
        writeConfig("usage: '&eNew'\nreload-success: '&aReloaded'");

        // The subcommand is matched in any case: the console's "RELOAD" reloads.
        assertEquals("[Steve] &cYou do not have permission to use this command.\n[CONSOLE] &aReloaded\n[Steve] &eNew\n",
                server.stop("Steve: /nuc reload", "nounknowncommands RELOAD", "Steve: /nounknowncommands"));
    }

    @Test
    void configKeepsQuotedHashesDropsCommentsAndQuotesLetsLaterKeysWinAndFallsBack() throws Exception {
        // A quoted # is kept, " #" starts a comment outside quotes, the later usage key wins, the
        // empty no-permission falls back to its default, and the unquoted "&a#1" keeps its #.
        writeConfig("# Messages\ncustom-message: \"&cNo #1 here\" # not this\nusage: first\nusage: '&eSecond: a:b'\n"
                + "no-permission:\nreload-success: &a#1 done # not this\n");

        assertEquals("[Steve] &cNo #1 here\n[Steve] &eSecond: a:b\n"
                + "[Steve] &cYou do not have permission to use this command.\n[CONSOLE] &a#1 done\n",
                run("Steve: /foo", "Steve: /nuc", "Steve: /nuc reload", "nuc reload"));
    }
}
