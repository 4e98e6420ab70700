/*
 * Both entry points turn their input into one text: a plain message as it is, an exception as its
 * full stack trace. Both hand that text to one synchronized writer, so lines from several threads
 * are never interleaved.
 */
package de.daltedor.debugger.logic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

/**
 * Appends each message with its time to JavaDebugger.log in the user's home directory. The
 * callers print to the console themselves, so nothing is printed here.
 */
public class Logger {
    /**
     * Built once when the class loads, from the user.home system property.
     */
    private static final String LOG_FILE = System.getProperty("user.home") + File.separator + "JavaDebugger.log";

    public static void log(String _message) {
        write(_message);
    }

    public static void log(Exception _exception) {
        StringWriter stackTrace = new StringWriter();
        // The trace is printed into a StringWriter, so it goes to the file rather than to standard
        // error.
        _exception.printStackTrace(new PrintWriter(stackTrace));
        write(stackTrace.toString());
    }

    private static synchronized void write(String _text) {
        // Append mode keeps earlier entries, and the file is opened and closed for every single
        // message.
        try (PrintWriter writer = new PrintWriter(new FileWriter(LOG_FILE, true))) {
            writer.println(LocalDateTime.now() + " " + _text);
        } catch (IOException e) {
            // A failed write is only printed, so log never throws an IOException to its callers.
            e.printStackTrace();
        }
    }
}
