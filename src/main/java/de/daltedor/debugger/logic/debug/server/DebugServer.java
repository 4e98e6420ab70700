/*
 * Accepts WebSocket connections on the loopback interface, rejects handshakes whose Origin is not
 * a local page, and turns each incoming JSON text message into a TransferObject. The object's
 * command field picks which call is made on one shared DebugServerService. That service is created
 * with the server and bound in onOpen to the connection that opened most recently, so every
 * command acts on the same service state. Errors are logged and printed with their stack trace,
 * and a closed connection only prints a notice.
 */
package de.daltedor.debugger.logic.debug.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daltedor.debugger.logic.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public class DebugServer extends WebSocketServer {

    // Listens on the loopback address only, so no other host can connect
    public DebugServer(int _port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port));
        // Lets the port be bound again right after an earlier server on it closed, instead of
        // failing while the old socket lingers in TIME_WAIT.
        setReuseAddr(true);
        System.out.println("JDS:onConstructor");
    }

    /**
     * One instance for the server's whole lifetime, so a client that reconnects talks to the same
     * service object.
     */
    private DebugServerService serverService = new DebugServerService();

    /**
     * Holds only the latest opened connection: a second client replaces it, and onClose does not
     * clear it.
     */
    public WebSocket client;

    public void onStart() {
        System.out.println("JDS:onStart");
    }

    // Refuse browser pages that are not served from this machine; clients that send no Origin may connect
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket _client, Draft _draft, ClientHandshake _request) throws InvalidDataException {
        String origin = _request.getFieldValue("Origin");
        if (!origin.isEmpty() && !origin.matches("file://|https?://(localhost|127\\.0\\.0\\.1|\\[::1\\])(:\\d+)?")) {
            // Throwing here stops the handshake, so the connection is refused with the
            // POLICY_VALIDATION close code before onOpen runs.
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Origin " + origin + " refused");
        }
        return super.onWebsocketHandshakeReceivedAsServer(_client, _draft, _request);
    }

    // Initialize connection to client
    @Override
    public void onOpen(WebSocket _client, ClientHandshake handshake) {
        client = _client;
        // The service is given the socket before any message can arrive, so later commands have a
        // connection to work with.
        serverService.init(client);
        System.out.println("\nConnected to client: " + client.getRemoteSocketAddress().getAddress().getHostAddress());
    }


    // Receive messages from Client
    @Override
    public void onMessage(WebSocket _client, String message) {

        // A fresh Gson is built per message; pretty printing only shapes the console echo below.
        Gson gsonRead = new GsonBuilder().setPrettyPrinting().create();

        // Transfer message from JSON to Java Object
        TransferObject transferObjectRead = gsonRead.fromJson(message, TransferObject.class);

        System.out.println("\nMessage:\n" + gsonRead.toJson(transferObjectRead));

        // Call function from stored info
        switch (transferObjectRead.getCommand()) {
            case "debug":
                serverService.debug(transferObjectRead.getPackageName(), transferObjectRead.getClassName());
                break;
            case "run":
                serverService.run(transferObjectRead.getPackageName(), transferObjectRead.getClassName());
                break;
            case "compile":
                serverService.compile();
                break;
            case "terminate":
                serverService.terminate();
                break;
            case "stepOver":
                serverService.stepOver();
                break;
            case "stepInto":
                serverService.stepInto();
                break;
            case "stepOut":
                serverService.stepOut();
                break;
            case "resume":
                serverService.resume();
                break;
            case "newProject":
                serverService.newProject(transferObjectRead.getSourcePath(), transferObjectRead.getClassPath(), transferObjectRead.getJavaFiles());
                break;
            case "newProjectRemoveAllBreakpointsAddBreakpoint":
                // If newProject reports failure, the remaining steps are skipped, leaving
                // breakpoints untouched and no debug session started.
                if (!serverService.newProject(transferObjectRead.getSourcePath(), transferObjectRead.getClassPath(), transferObjectRead.getJavaFiles())) {
                    break;
                }
                // Clears old breakpoints and sets the single requested one before debug starts, so
                // the run stops at that line; the package name is passed as empty.
                serverService.removeAllBreakpoints();
                serverService.handleBreakPoint("enabled_BreakPoint", "", transferObjectRead.getClassName(), transferObjectRead.getLineNumber());
                serverService.debug("", transferObjectRead.getClassName());
                break;
            case "disabled_BreakPoint":
            case "enabled_BreakPoint":
            case "deleted_BreakPoint":
                // The three breakpoint states share one handler, and the command string itself is
                // passed as the state to apply.
                serverService.handleBreakPoint(transferObjectRead.getCommand(), transferObjectRead.getPackageName(),
                transferObjectRead.getClassName(), transferObjectRead.getLineNumber());
                break;
            case "removeAllBreakpoints":
                serverService.removeAllBreakpoints();
                // Status is sent after clearing, so the client receives the now empty breakpoint
                // list.
                serverService.sendBreakPointStatusInfo();
                break;
            case "input":
                serverService.input(transferObjectRead.getValue());
                break;
            case "changeValue":
                // The parent is identified by hash code, name and value, and the target by type
                // and name, before the new value is applied.
                serverService.changeValue(
                        transferObjectRead.getParentVariableHashCode(),
                        transferObjectRead.getParentVariableName(),
                        transferObjectRead.getParentVariableValue(),
                        transferObjectRead.getVariableToChangeType(),
                        transferObjectRead.getVariableToChangeName(),
                        transferObjectRead.getNewValue());
                break;
            case "breakPointStatusInfo":
                serverService.sendBreakPointStatusInfo();
                break;
            case "statusInfo":
                serverService.sendStatusInfo();
                break;
        }
    }

    @Override
    public void onClose(WebSocket _client, int code, String reason, boolean remote) {
        System.out.println("\nClient closed connection");
    }

    @Override
    public void onError(WebSocket _client, Exception exc) {
        // The stack trace is rendered into a string so it can be printed in one piece after Logger
        // records the exception.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exc.printStackTrace(pw);
        Logger.log(exc);

        System.out.println("\nError occurred!\n" + sw.toString());
    }


}
