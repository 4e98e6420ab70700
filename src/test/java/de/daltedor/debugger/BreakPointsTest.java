/*
 * Drives breakpoint commands through a live server and compares each breakPointStatusInfo reply,
 * as text, with the expected full list of breakpoints. The two helpers build the command that is
 * sent and the JSON entry that is expected back. The second test checks that a delete during
 * debugging affects only the class it names.
 */
package de.daltedor.debugger;

import static de.daltedor.debugger.ServerSession.projectFields;
import static de.daltedor.debugger.ServerSession.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BreakPointsTest {

    @TempDir
    Path dir;

    /**
     * The lineNumber is sent as a string; ServerSession.send turns the single quotes into double
     * quotes.
     */
    private static String breakPoint(String _status, int _line) {
        return "{'command':'" + _status + "','packageName':'','className':'Main','lineNumber':'" + _line + "'}";
    }

    /**
     * Written with double quotes and a numeric lineNumber because it is compared with Gson's
     * toString output, where key order and spacing must match exactly.
     */
    private static String listed(String _status, int _line) {
        return "{\"packageName\":\"\",\"className\":\"Main\",\"status\":\"" + _status + "\",\"lineNumber\":" + _line + "}";
    }

    @Test
    void eachChangeIsAnsweredWithEveryBreakpoint() throws Exception {
        String main = write(dir, "Main.java", "public class Main {\n    public static void main(String[] args) {\n"
                + "        int a = 1;\n        int b = 2;\n    }\n}\n");
        try (ServerSession session = new ServerSession()) {
            session.send(projectFields("newProject", dir, main) + "}");
            session.send(breakPoint("enabled_BreakPoint", 3));
            session.send(breakPoint("enabled_BreakPoint", 4));
            // This reply answers the first add and is passed over; the next one answers the second
            // add and must list both breakpoints.
            session.next("breakPointStatusInfo");
            assertEquals("[" + listed("enabled_BreakPoint", 3) + "," + listed("enabled_BreakPoint", 4) + "]",
                    session.next("breakPointStatusInfo").get("breakPoints").toString());
            session.send(breakPoint("disabled_BreakPoint", 3));
            // Disabling keeps the entry in its place and changes only its status.
            assertEquals("[" + listed("disabled_BreakPoint", 3) + "," + listed("enabled_BreakPoint", 4) + "]",
                    session.next("breakPointStatusInfo").get("breakPoints").toString());
            // enabling a line that has a breakpoint changes its status and adds no second one
            session.send(breakPoint("enabled_BreakPoint", 3));
            assertEquals("[" + listed("enabled_BreakPoint", 3) + "," + listed("enabled_BreakPoint", 4) + "]",
                    session.next("breakPointStatusInfo").get("breakPoints").toString());
            session.send(breakPoint("deleted_BreakPoint", 3));
            assertEquals("[" + listed("enabled_BreakPoint", 4) + "]", session.next("breakPointStatusInfo").get("breakPoints").toString());
            session.send("{'command':'removeAllBreakpoints'}");
            assertEquals("[]", session.next("breakPointStatusInfo").get("breakPoints").toString());
            // the class keeps its list, so a breakpoint can still be added after removing all
            session.send(breakPoint("enabled_BreakPoint", 4));
            assertEquals("[" + listed("enabled_BreakPoint", 4) + "]", session.next("breakPointStatusInfo").get("breakPoints").toString());
        }
    }

    @Test
    void deletingDuringDebugKeepsTheSameLineOfAnotherClass() throws Exception {
        String main = write(dir, "Main.java", "public class Main {\n    public static void main(String[] args) {\n"
                + "        Other.f();\n        Other.f();\n    }\n}\n");
        String other = write(dir, "Other.java", "public class Other {\n    static void f() {\n"
                + "        int b = 2;\n        System.out.println(b);\n    }\n}\n");
        write(dir, "Main.bp", "4");
        write(dir, "Other.bp", "4");
        try (ServerSession session = new ServerSession()) {
            session.send(projectFields("newProject", dir, main, other) + "}");
            session.send("{'command':'debug','packageName':'','className':'Main'}");
            assertTrue(session.next("statusInfo").get("callStack").toString().contains("\"className\":\"Other\""));
            session.send(breakPoint("deleted_BreakPoint", 4));
            session.next("breakPointStatusInfo");
            session.send("{'command':'resume'}");
            assertTrue(session.next("statusInfo").get("callStack").toString().contains("\"className\":\"Other\""));
        }
    }
}
