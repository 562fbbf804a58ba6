package me.zalvedor.antiSweats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import me.zalvedor.standin.Console;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its plugin.yml into the stand-in server, in a new folder, and drives it by console lines. */
abstract class ServerTest {

    @TempDir
    File folder;
    /**
     * All server output lands here, and run empties it, so each call sees only its own lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private Console console;

    @BeforeEach
    void start() throws Exception {
        // The stream writes UTF-8, the same charset run uses to decode.
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.loadPlugin(ServerTest.class.getClassLoader());
        console = new Console(server);
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        // The new server reuses the same folder, so whatever the plug-in saved survives, as
        // minedCountsAreKeptAcrossARestart relies on.
        server.stop();
        start();
    }

    /** Runs the console lines and returns all printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            console.execute(line);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    /**
     * Each part is a separate substring check, so their order in the output is not tested.
     */
    static void assertPrinted(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), "expected \"" + part + "\" in:\n" + printed);
        }
    }
}
