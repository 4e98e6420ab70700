/**
 * Declares the debugger module. Its "transitive" requirements pass jdk.jdi and the WebSocket
 * library on to modules that read this one. The model and server packages are opened and exported
 * only to gson, for reflective access; the base package is exported to all.
 */
module debugger.base {
    requires transitive jdk.jdi;
    requires transitive org.java_websocket;
    requires gson;
    requires java.sql;

    opens de.daltedor.debugger.model to gson;
    opens de.daltedor.debugger.logic.debug.server to gson;
    exports de.daltedor.debugger.model to gson;
    exports de.daltedor.debugger.logic.debug.server to gson;
    exports de.daltedor.debugger;
}
