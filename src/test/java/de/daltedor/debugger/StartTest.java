/*
 * Tests start-up by running Main in a separate JVM whose user.home is a temporary directory, so
 * each test controls the .debugconfig file placed there and can read the captured output from
 * out.txt. One test checks that command-line arguments take precedence over the config file, that
 * the server answers a command over a WebSocket on the chosen port, and that it refuses foreign
 * origins and non-loopback addresses. Another checks -help. The third calls
 * ProgramArgumentsHandler in this JVM to show that invalid values are ignored.
 */
package de.daltedor.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.daltedor.debugger.model.Settings;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path home;

    /**
     * Uses the running JVM's java binary and class path so the child runs the same compiled code;
     * stdout and stderr both go to out.txt in the temp home, which output() reads afterwards.
     */
    private Process start(String... _args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(_args));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
    }

    private String output() throws Exception {
        return new String(Files.readAllBytes(home.resolve("out.txt")));
    }

    @Test
    void argumentsOverrideDebugConfigAndTheServerAnswersOnThePort() throws Exception {
        Path configSource = Files.createDirectory(home.resolve("configSource"));
        Path configClasses = Files.createDirectory(home.resolve("configClasses"));
        Path argumentSource = Files.createDirectory(home.resolve("argumentSource"));
        int port = ServerSession.freePort();
        Files.write(home.resolve(".debugconfig"), String.join("\n", "-sourcepath", configSource.toString(),
                "-CLASSPATH", configClasses.toString(), "-port", "4444").getBytes());
        // The sourcepath argument names an existing directory and replaces the config value. The
        // CLASSPATH argument names a directory that does not exist, so the value from .debugconfig
        // must survive. The free port overrides the 4444 from the config.
        Process process = start("-sourcepath", argumentSource.toString(), "-CLASSPATH", home.resolve("missing").toString(), "-port", String.valueOf(port));
        try {
            LinkedBlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
            WebSocketClient client = ServerSession.connect(port, replies);
            client.send("{\"command\":\"breakPointStatusInfo\"}");
            // The 30-second wait also covers the child's start-up; on timeout poll returns null
            // and the test fails with a NullPointerException.
            assertEquals("breakPointStatusInfo", replies.poll(30, TimeUnit.SECONDS).get("command").getAsString());
            client.closeBlocking();
            // a page from another site, and any address of this machine but the loopback, are refused
            assertFalse(new WebSocketClient(new URI("ws://localhost:" + port), Map.of("Origin", "http://example.com")) {
                public void onOpen(ServerHandshake _handshake) {}
                public void onMessage(String _message) {}
                public void onClose(int _code, String _reason, boolean _remote) {}
                public void onError(Exception _exception) {}
            }.connectBlocking(10, TimeUnit.SECONDS));
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // Every non-loopback IPv4 address must refuse a plain TCP connection,
                        // which shows the server is bound to loopback only.
                        assertThrows(IOException.class, () -> new Socket(address, port).close());
                    }
                }
            }
            String output = output();
            assertTrue(output.contains("sourcepath: " + argumentSource), output);
            assertTrue(output.contains("CLASSPATH: " + configClasses), output);
        } finally {
            // Waiting after destroy ensures the child has exited before the temp directory is
            // deleted.
            process.destroy();
            process.waitFor();
        }
    }

    @Test
    void helpPrintsTheUsageAndExits() throws Exception {
        // -help must exit with status 0 even when other arguments follow it.
        Process process = start("-help", "-port", "5000");
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        assertTrue(output().startsWith("Usage: java -jar JavaDebugger.jar"), output());
    }

    @Test
    void valuesThatAreNotValidAreIgnored() throws Exception {
        String userHome = System.getProperty("user.home");
        // The handler runs inside this JVM, so user.home is pointed at the temp directory for the
        // call and restored in finally.
        System.setProperty("user.home", home.toString());
        try {
            Settings.SourcePath = "";
            Settings.Port = 4444;
            // 65536 is above the port range, 1000 is rejected, and abc is not a number, so none of
            // them replaces 4444. The missing directory leaves SourcePath empty.
            new ProgramArgumentsHandler().handle(new String[] {"-sourcepath", home.resolve("missing").toString(), "-port", "65536",
                    "-port", "1000", "-port", "abc"});
            assertEquals("", Settings.SourcePath);
            assertEquals(4444, Settings.Port);
            // 1023 is accepted where 1000 was not, and "." is stored as its absolute path.
            new ProgramArgumentsHandler().handle(new String[] {"-port", "1023", "-sourcepath", "."});
            assertEquals(1023, Settings.Port);
            assertEquals(new File(".").getAbsolutePath(), Settings.SourcePath);
        } finally {
            System.setProperty("user.home", userHome);
            // Settings fields are static and shared across tests, so the port is reset to its
            // usual value.
            Settings.Port = 4444;
        }
    }
}
