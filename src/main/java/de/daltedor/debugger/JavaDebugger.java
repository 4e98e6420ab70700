/*
 * Starts the debugger once the settings are filled in. It requests each model singleton, then
 * prints setup guidance to standard output if the source path or CLASSPATH is unset, and continues
 * either way. Finally it starts a DebugServer on the configured port and logs the port and both
 * paths.
 */
package de.daltedor.debugger;

import de.daltedor.debugger.logic.Logger;
import de.daltedor.debugger.logic.debug.server.DebugServer;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.Highlight;
import de.daltedor.debugger.model.JavaFiles;
import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Settings;

public class JavaDebugger {

    private static final String CONFIGDIALOG_TITLE = "JavaDebugger Configuration Setup";
    private static final String CONFIGDIALOG_HEADERTEXT = "Choose directories for Source Path and CLASSPATH and select a Server Port.";
    /**
     * Printed together with the title and header text only when a path setting is missing; the
     * text describes the expected configuration.
     */
    private static final String CONFIGDIALOG_EXPLANATION = "The configuration setup will store the entered values in the .debugconfig file of the user directory.\n\n"
            + "Source Path: \t Specifies where the project files are stored.\n\n"
            + "CLASSPATH: \t Specifies where additional class files for execution and debugging are stored.\n\n"
            + "Server Port: \t Specifies the port number at which the server is reachable.\n\n"
            + "NOTICE: \n\n"
            + "It is advised that Source Path and CLASSPATH do not differ.\n"
            + "The JavaDebugger first searches in CLASSPATH to see if there are stored class files that can be used. \n"
            + "If there are stored class files with the same name of java files of the current edited project to be executed/debugged, \n"
            + "these stored class files are executed/debugged, instead of the java files of the current edited project.\n\n"
            + "VALIDATION:\n\n"
            + "1) All fields has to be filled.\n\n"
            + "2) Special character or character mutations such as \ufffd, \ufffd, or \ufffd are not permitted in the paths.\n\n"
            + "3) The specified destination directory has to exists in the file system.\n\n"
            + "4) The value range for a valid server port is between 1023 and 65535.\n\n"
            + "When all values are valid click OK to save the data.";

    public void _start() {
        // The model singletons are requested before anything reads Settings or starts the server.
        Settings.__getInstance();
        JavaFiles.__getInstance();
        BreakPoints.__getInstance();
        Monitor.__getInstance();
        Highlight.__getInstance();

        // Null and empty count alike as missing. The guidance is only printed, so startup goes on
        // and the server still starts without valid paths.
        if (Settings.SourcePath == null || Settings.ClassPath == null
                || Settings.SourcePath.isEmpty() || Settings.ClassPath.isEmpty()) {
            System.out.println(CONFIGDIALOG_TITLE);
            System.out.println(CONFIGDIALOG_HEADERTEXT);
            System.out.println(CONFIGDIALOG_EXPLANATION);
        }

        // Settings.Port already holds the value from .debugconfig or the command line, because
        // Main runs ProgramArgumentsHandler before this method.
        DebugServer debugServer = new DebugServer(Settings.Port);
        debugServer.start();
        Logger.log("Debug Server started on port: " + debugServer.getPort());

        Logger.log("sourcepath: " + Settings.SourcePath);
        Logger.log("classpath: " + Settings.ClassPath);
        Logger.log("JavaDebugger started.");
    }
}
