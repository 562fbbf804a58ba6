package me.zalvedor.antiSweats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import me.zalvedor.standin.Console;
import org.bukkit.Server;

/** The plug-in loaded from its plugin.yml into the stand-in server, driven by console lines. */
final class TestServer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server;
    private final Console console;

    TestServer(File folder) throws Exception {
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.loadPlugin(TestServer.class.getClassLoader());
        console = new Console(server);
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

    void stop() {
        server.stop();
    }

    static void assertPrinted(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), "expected \"" + part + "\" in:\n" + printed);
        }
    }
}
