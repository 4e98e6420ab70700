/*
 * Each session creates the model singletons, starts a DebugServer on a port picked by the system,
 * and connects a WebSocket client that turns every message into a JsonObject in a queue. Tests
 * send commands written with single quotes and read replies with next or outputUntilTerminated,
 * both bounded by a 30 second deadline. close ends any running program, closes the client, clears
 * Monitor's observers and stops the server, so the next session starts without leftovers.
 */
package de.daltedor.debugger;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.daltedor.debugger.logic.debug.server.DebugServer;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.Highlight;
import de.daltedor.debugger.model.JavaFiles;
import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Settings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Starts a DebugServer on a free port as JavaDebugger does and talks to it as a front end would.
 */
class ServerSession implements AutoCloseable {

    /**
     * The client's thread adds replies and the test thread takes them; the blocking queue handles
     * that hand-over without extra locking.
     */
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private final DebugServer server;
    private final WebSocketClient client;

    ServerSession() throws Exception {
        // The returned instances are discarded; the calls only make sure each singleton exists
        // before the server starts.
        Settings.__getInstance();
        JavaFiles.__getInstance();
        BreakPoints.__getInstance();
        Monitor.__getInstance();
        Highlight.__getInstance();
        int port = freePort();
        server = new DebugServer(port);
        server.start();
        client = connect(port, replies);
    }

    static int freePort() throws IOException {
        // Port 0 lets the system choose a free port; the socket closes at the end of the try block
        // so DebugServer can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects a client that collects every reply, retrying while the server is still starting. */
    static WebSocketClient connect(int _port, BlockingQueue<JsonObject> _replies) throws Exception {
        // Up to 100 attempts, each waiting up to 2 seconds to connect plus 100 ms before the next
        // one.
        for (int i = 0; i < 100; i++) {
            WebSocketClient webSocketClient = new WebSocketClient(new URI("ws://localhost:" + _port)) {
                public void onOpen(ServerHandshake _handshake) {}
                // Every message is queued whatever its command; filtering happens only when a test
                // reads the queue.
                public void onMessage(String _message) { _replies.add(new Gson().fromJson(_message, JsonObject.class)); }
                public void onClose(int _code, String _reason, boolean _remote) {}
                public void onError(Exception _exception) {}
            };
            if (webSocketClient.connectBlocking(2, TimeUnit.SECONDS)) {
                return webSocketClient;
            }
            Thread.sleep(100);
        }
        throw new IOException("No server on port " + _port);
    }

    void send(String _json) {
        // Every single quote, including one inside a value, becomes a double quote.
        client.send(_json.replace('\'', '"'));
    }

    private JsonObject poll(long _end) throws InterruptedException {
        // The wait is the time left until the shared deadline, so all polls of one call together
        // take at most 30 seconds; once the deadline has passed, an empty queue gives null at
        // once.
        JsonObject reply = replies.poll(_end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        assertNotNull(reply, "no reply in time");
        return reply;
    }

    /** The next reply with this command; replies with other commands before it are passed over. */
    JsonObject next(String _command) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        JsonObject reply;
        // Replies with no command or with another command are dropped for good, so a later next
        // cannot see them; next("statusInfo") discards breakPointStatusInfo replies, for example.
        while (!(reply = poll(end)).has("command") || !reply.get("command").getAsString().equals(_command)) {
        }
        return reply;
    }

    /** The output up to the terminated reply, which is returned with that output as its value. */
    JsonObject outputUntilTerminated() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        StringBuilder output = new StringBuilder();
        JsonObject reply;
        // Output values are joined in order of arrival; replies with any other command are
        // skipped.
        while (!(reply = poll(end)).get("command").getAsString().equals("terminated")) {
            output.append(reply.get("command").getAsString().equals("output") ? reply.get("value").getAsString() : "");
        }
        // The terminated reply keeps its exitCode, and its value becomes the collected output.
        reply.addProperty("value", output.toString());
        return reply;
    }

    /** Writes a project file and returns its path with '/' separators, as JSON takes it. */
    static String write(Path _dir, String _name, String _content) throws IOException {
        Path file = _dir.resolve(_name);
        Files.write(file, _content.getBytes());
        // Backslashes become '/' because a backslash would start an escape in the JSON command.
        return file.toString().replace('\\', '/');
    }

    /** The project fields of a newProject command, with the closing brace left to the caller. */
    static String projectFields(String _command, Path _sourcePath, String... _javaFiles) {
        // The object is left open so callers can add more fields or just "}".
        return "{'command':'" + _command + "','sourcePath':'" + _sourcePath.toString().replace('\\', '/')
                + "','classPath':'" + _sourcePath.toString().replace('\\', '/') + "','javaFiles':['" + String.join("','", _javaFiles) + "']";
    }

    /** The entry of that name in a variable list of a statusInfo reply. */
    static JsonObject variable(JsonArray _variables, String _name) {
        // The first entry with that name wins.
        for (JsonElement variable : _variables) {
            if (variable.getAsJsonObject().get("name").getAsString().equals(_name)) {
                return variable.getAsJsonObject();
            }
        }
        throw new AssertionError("no variable " + _name + " in " + _variables);
    }

    @Override
    public void close() throws Exception {
        // terminate is sent even when the program has already ended.
        send("{'command':'terminate'}");
        client.closeBlocking();
        // Monitor outlives the session, so observers registered during it are removed before the
        // next session.
        Monitor.__getInstance().deleteObservers();
        // Waits up to 1000 ms for the server to stop.
        server.stop(1000);
    }
}
