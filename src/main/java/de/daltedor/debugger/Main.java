/*
 * Entry point that applies settings from the config file and the arguments, then starts the
 * debugger, which reads those settings.
 */
package de.daltedor.debugger;

public class Main {
    public static void main(String[] args) {
        ProgramArgumentsHandler argsHandler = new ProgramArgumentsHandler();
        argsHandler.handle(args);
        JavaDebugger javaDebugger = new JavaDebugger();
        javaDebugger._start();
    }
}
