package ru.obsania.nounknowncommands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Starts a stand-in server of stubs/ as the README does, in the given folder, and types at it. */
public final class StandInServer {

    private final Process process;
    private final BufferedReader output;
    private final PrintWriter input;

    public StandInServer(Path folder, String server, String... plugins) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar", stub(server)));
        command.addAll(List.of(plugins));
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        input = new PrintWriter(process.getOutputStream(), true);
    }

    public static String stub(String module) {
        return Path.of("../stubs", module, "target", module + ".jar").toAbsolutePath().toString();
    }

    /** Types the lines, then returns what is printed up to the first line that holds awaited. */
    public String type(String awaited, String... lines) throws IOException {
        List.of(lines).forEach(input::println);
        StringBuilder printed = new StringBuilder();
        for (String line; (line = output.readLine()) != null; ) {
            printed.append(line).append('\n');
            if (line.contains(awaited)) {
                return printed.toString();
            }
        }
        throw new AssertionError("never printed: " + awaited + "\n" + printed);
    }

    /** Types the lines, ends the input, and returns all that is printed until the server stops. */
    public String stop(String... lines) throws InterruptedException {
        List.of(lines).forEach(input::println);
        input.close();
        String printed = output.lines().map(line -> line + "\n").collect(Collectors.joining());
        process.waitFor();
        return printed;
    }
}
