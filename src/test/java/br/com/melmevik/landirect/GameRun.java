/*
 * A test helper that starts the game's main class in a separate JVM. It writes console lines to
 * the process's standard input, then appends stop, and collects everything the process prints. The
 * overloads only add JVM options and then program options, each defaulting to empty. writeAccounts
 * must run before run when a test depends on the fixed UUIDs.
 */
package br.com.melmevik.landirect;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game as the start command does, in its own process, feeds it console lines and
 * returns every line it printed.
 */
public final class GameRun {
    private GameRun() {
    }

    /**
     * These are the UUIDs written into accounts.json. Tests look for them in the join lines.
     */
    public static final String BOB = "11111111-2222-3333-4444-555555555555";
    public static final String ANN = "21111111-2222-3333-4444-555555555555";

    /** Bob and Ann have accounts, so they may join the world in online mode. */
    public static void writeAccounts(Path gameDir) throws IOException {
        Files.writeString(gameDir.resolve("accounts.json"), "{\"Bob\": \"" + BOB + "\", \"Ann\": \"" + ANN + "\"}");
    }

    /**
     * Binding to port 0 makes the operating system pick a free port. The socket is closed on
     * return, so the port is free at that moment but is not reserved.
     */
    public static int freePort() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static List<String> run(Path gameDir, String... lines) throws IOException, InterruptedException {
        return run(gameDir, List.of(), lines);
    }

    public static List<String> run(Path gameDir, List<String> jvmOptions, String... lines) throws IOException, InterruptedException {
        return run(gameDir, jvmOptions, List.of(), lines);
    }

    public static List<String> run(Path gameDir, List<String> jvmOptions, List<String> options, String... lines)
            throws IOException, InterruptedException {
        // The classpath is the compiled classes followed by the trimmed contents of
        // target/classpath.txt. Both paths are resolved from the working directory.
        String classpath = Path.of("target/classes").toAbsolutePath() + java.io.File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath));
        command.addAll(jvmOptions);
        command.addAll(List.of("net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        command.addAll(options);
        // Standard error is merged into standard output, so a single stream carries every line and
        // no unread error pipe can fill up.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // All input is sent at once and then the stream is closed. For example, run(dir,
            // "/publish") writes "/publish\nstop\n".
            in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        // This call blocks until the child closes its output. The 60-second wait that follows only
        // starts after that point.
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // Splitting on "\n" drops any trailing empty strings.
        return List.of(new String(output, StandardCharsets.UTF_8).split("\n"));
    }
}
