/*
 * Loads projects with newProject and checks how breakpoint files are read and how compile places
 * sources, breakpoint files and class files by package. It also checks that bad paths, missing
 * files and compile errors come back as error and output replies. The last two tests run Echo
 * until it waits for input, then either give it a name or terminate it.
 */
package de.daltedor.debugger;

import static de.daltedor.debugger.ServerSession.projectFields;
import static de.daltedor.debugger.ServerSession.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Load a project, compile it, run it with typed input, and terminate it.
 */
class ProjectTest {

    /**
     * Echo declares package app.tools, which decides the directory compile writes into and the
     * packageName in breakpoint replies.
     */
    private static final String ECHO = "package app.tools;\n"
            + "public class Echo {\n"
            + "    public static void main(String[] args) {\n"
            + "        System.out.println(\"name?\");\n"
            + "        System.out.println(\"hello \" + new java.util.Scanner(System.in).nextLine());\n"
            + "    }\n"
            + "}\n";

    @TempDir
    Path project;

    @TempDir
    Path sourcePath;

    @Test
    void loadReadsTheBreakpointFileAndCompileWritesThePackage() throws Exception {
        String echo = write(project, "Echo.java", ECHO);
        write(project, "Echo.bp", "4,x,5");
        try (ServerSession session = new ServerSession()) {
            // Echo lies in the project directory, while the source path is a different empty
            // directory.
            session.send(projectFields("newProject", sourcePath, echo) + "}");
            session.send("{'command':'breakPointStatusInfo'}");
            assertEquals("[{\"packageName\":\"app.tools\",\"className\":\"Echo\",\"status\":\"enabled_BreakPoint\",\"lineNumber\":4},"
                    + "{\"packageName\":\"app.tools\",\"className\":\"Echo\",\"status\":\"enabled_BreakPoint\",\"lineNumber\":5}]",
                    session.next("breakPointStatusInfo").get("breakPoints").toString());
            session.send("{'command':'compile'}");
            assertEquals(0, session.next("compile").get("exitCode").getAsInt());
            // Compiling placed the source, the breakpoint file and the class file under app/tools
            // below the source path, and the breakpoint file was rewritten without "x".
            Path packageDirectory = sourcePath.resolve("app").resolve("tools");
            assertEquals(ECHO, new String(Files.readAllBytes(packageDirectory.resolve("Echo.java"))));
            assertEquals("4,5", new String(Files.readAllBytes(packageDirectory.resolve("Echo.bp"))));
            assertTrue(Files.exists(packageDirectory.resolve("Echo.class")));
        }
    }

    @Test
    void loadAndCompileErrorsAreReported() throws Exception {
        String broken = write(project, "Broken.java", "public class Broken {\n    int x = ;\n}\n");
        try (ServerSession session = new ServerSession()) {
            // projectFields uses one path for both settings, so a missing directory produces two
            // errors: one for the source path and one for the class path.
            session.send(projectFields("newProject", project.resolve("missing"), broken) + "}");
            assertTrue(session.next("error").get("value").getAsString().startsWith("Setting SourcePath"));
            assertTrue(session.next("error").get("value").getAsString().startsWith("Setting CLASSPATH"));
            // A Java file that does not exist is reported by its name.
            session.send(projectFields("newProject", sourcePath, project + "/Missing.java") + "}");
            assertTrue(session.next("error").get("value").getAsString().contains("Missing.java"));
            session.send(projectFields("newProject", sourcePath, broken) + "}");
            session.send("{'command':'compile'}");
            // The javac message arrives as output before the compile reply, which carries exit
            // code 1.
            assertTrue(session.next("output").get("value").getAsString().contains("Broken.java:2: error"));
            assertEquals(1, session.next("compile").get("exitCode").getAsInt());
        }
    }

    /** Runs Echo in its package until it asks for a name. */
    private ServerSession runEcho() throws Exception {
        String echo = write(project, "Echo.java", ECHO);
        ServerSession session = new ServerSession();
        session.send(projectFields("newProject", sourcePath, echo) + "}");
        session.send("{'command':'run','packageName':'app.tools','className':'Echo'}");
        // The "name?" line shows Echo is running and about to read a line.
        assertEquals("name?\n", session.next("output").get("value").getAsString());
        return session;
    }

    @Test
    void runPrintsTheOutputAndTakesTypedInput() throws Exception {
        try (ServerSession session = runEcho()) {
            session.send("{'command':'input','value':'Ann'}");
            JsonObject terminated = session.outputUntilTerminated();
            assertEquals("hello Ann\n", terminated.get("value").getAsString());
            assertEquals(0, terminated.get("exitCode").getAsInt());
        }
    }

    @Test
    void terminateEndsAProgramWaitingForInput() throws Exception {
        try (ServerSession session = runEcho()) {
            session.send("{'command':'terminate'}");
            // A program ended while it waits for input reports exit code 1.
            assertEquals(1, session.next("terminated").get("exitCode").getAsInt());
        }
    }
}
