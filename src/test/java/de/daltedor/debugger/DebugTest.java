package de.daltedor.debugger;

import static de.daltedor.debugger.ServerSession.projectFields;
import static de.daltedor.debugger.ServerSession.variable;
import static de.daltedor.debugger.ServerSession.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Debug, step, resume, status and the one-step debug, each through a WebSocket.
 */
class DebugTest {

    @TempDir
    Path dir;

    private String calc;

    /**
     * The breakpoint file is written before newProject so that loading the project reads it; calc
     * keeps the path for the one-step command.
     */
    private ServerSession debug(String _breakPoints) throws Exception {
        calc = write(dir, "Calc.java", "public class Calc {\n"
                + "    static int calls = 0;\n"
                + "    int base = 10;\n"
                + "    int[] history = {4, 5};\n"
                + "\n"
                + "    int add(int a) {\n"
                + "        calls++;\n"
                + "        int sum = base + a;\n"
                + "        return sum;\n"
                + "    }\n"
                + "\n"
                + "    public static void main(String[] args) {\n"
                + "        Calc calc = new Calc();\n"
                + "        int first = calc.add(1);\n"
                + "        int second = calc.add(2);\n"
                + "        System.out.println(first + second);\n"
                + "    }\n"
                + "}\n");
        write(dir, "Calc.bp", _breakPoints);
        ServerSession session = new ServerSession();
        session.send(projectFields("newProject", dir, calc) + "}");
        return session;
    }

    /** The innermost frame of a statusInfo, as "method:line". */
    private static String stoppedAt(JsonObject _statusInfo) {
        JsonArray callStack = _statusInfo.getAsJsonArray("callStack");
        // The last frame is the innermost one, for example add:8 while add is called from main:14.
        JsonObject frame = callStack.get(callStack.size() - 1).getAsJsonObject();
        return frame.get("methodName").getAsString() + ":" + frame.get("lineNumber").getAsInt();
    }

    private static String value(JsonObject _statusInfo, String _list, String _name) {
        return variable(_statusInfo.getAsJsonArray(_list), _name).get("value").getAsString();
    }

    @Test
    void stopsAtABreakpointWithTheVariablesAndFollowsBreakpointChanges() throws Exception {
        // line 18 closes the class and has no code after it, so it gets no request and line 8 still does
        try (ServerSession session = debug("18,8")) {
            session.send("{'command':'debug','packageName':'','className':'Calc'}");
            JsonObject status = session.next("statusInfo");
            assertEquals("[{\"className\":\"Calc\",\"methodName\":\"main\",\"argumentTypeNames\":\"java.lang.String[]\",\"lineNumber\":14},"
                    + "{\"className\":\"Calc\",\"methodName\":\"add\",\"argumentTypeNames\":\"int\",\"lineNumber\":8}]",
                    status.get("callStack").toString());
            assertEquals("1", value(status, "localeVariables", "a"));
            assertEquals("10", value(status, "instanceVariables", "base"));
            assertEquals("1", value(status, "staticVariables", "calls"));
            // Array elements are listed under the names of their indexes.
            JsonArray history = variable(status.getAsJsonArray("instanceVariables"), "history").getAsJsonArray("valueList");
            assertEquals("4", variable(history, "0").get("value").getAsString());
            assertEquals("5", variable(history, "1").get("value").getAsString());

            // While the program is stopped, asking again returns an equal reply, because nothing
            // has changed.
            session.send("{'command':'statusInfo'}");
            assertEquals(status, session.next("statusInfo"));

            // Three commands get three replies; only the last reply's full list is checked.
            session.send("{'command':'enabled_BreakPoint','packageName':'','className':'Calc','lineNumber':'16'}");
            session.send("{'command':'deleted_BreakPoint','packageName':'','className':'Calc','lineNumber':'8'}");
            session.send("{'command':'deleted_BreakPoint','packageName':'','className':'Calc','lineNumber':'18'}");
            session.next("breakPointStatusInfo");
            session.next("breakPointStatusInfo");
            assertEquals("[{\"packageName\":\"\",\"className\":\"Calc\",\"status\":\"enabled_BreakPoint\",\"lineNumber\":16}]",
                    session.next("breakPointStatusInfo").get("breakPoints").toString());
            session.send("{'command':'resume'}");
            status = session.next("statusInfo");
            assertEquals("main:16", stoppedAt(status));
            assertEquals("12", value(status, "localeVariables", "second"));
            session.send("{'command':'resume'}");
            // first = 11 and second = 12 print 23.
            assertEquals("23\n", session.outputUntilTerminated().get("value").getAsString());
        }
    }

    @Test
    void stepsIntoOverAndOut() throws Exception {
        try (ServerSession session = debug("14")) {
            session.send("{'command':'debug','packageName':'','className':'Calc'}");
            JsonObject status = session.next("statusInfo");
            assertEquals("main:14", stoppedAt(status));
            // main is static: there is no 'this', but the class's static fields are listed
            assertEquals("0", value(status, "staticVariables", "calls"));
            session.send("{'command':'stepInto'}");
            assertEquals("add:7", stoppedAt(session.next("statusInfo")));
            session.send("{'command':'stepOver'}");
            assertEquals("add:8", stoppedAt(session.next("statusInfo")));
            session.send("{'command':'stepOut'}");
            assertEquals("main:14", stoppedAt(session.next("statusInfo")));
            session.send("{'command':'stepOver'}");
            assertEquals("main:15", stoppedAt(session.next("statusInfo")));
            session.send("{'command':'resume'}");
            assertEquals(0, session.outputUntilTerminated().get("exitCode").getAsInt());
        }
    }

    @Test
    void oneStepDebugReplacesTheBreakpointsAndStopsAtTheNextLineWithCode() throws Exception {
        try (ServerSession session = debug("8")) {
            // line 11 is blank, so the breakpoint goes to the next line with code, 13
            session.send(projectFields("newProjectRemoveAllBreakpointsAddBreakpoint", dir, calc) + ",'className':'Calc','lineNumber':'11'}");
            assertEquals("main:13", stoppedAt(session.next("statusInfo")));
            session.send("{'command':'resume'}");
            assertEquals("23\n", session.outputUntilTerminated().get("value").getAsString());
        }
    }

    @Test
    void stopsWithAScannerInScopeAndTypedInput() throws Exception {
        String ask = write(dir, "Ask.java", "import java.util.Scanner;\n"
                + "public class Ask {\n"
                + "    static int asked = 0;\n"
                + "    public static void main(String[] args) {\n"
                + "        Scanner sc = new Scanner(System.in);\n"
                + "        System.out.println(\"name?\");\n"
                + "        String name = sc.nextLine();\n"
                + "        asked++;\n"
                + "        System.out.println(\"hi \" + name + \" asked=\" + asked);\n"
                + "    }\n"
                + "}\n");
        write(dir, "Ask.bp", "8");
        try (ServerSession session = new ServerSession()) {
            session.send(projectFields("newProject", dir, ask) + "}");
            session.send("{'command':'debug','packageName':'','className':'Ask'}");
            // Waiting for the "name?" output lets the program reach nextLine before any input is
            // sent.
            session.next("output");
            session.send("{'command':'input','value':'Ann'}");
            JsonObject status = session.next("statusInfo");
            assertEquals("main:8", stoppedAt(status));
            assertEquals("java.util.Scanner", variable(status.getAsJsonArray("localeVariables"), "sc").get("type").getAsString());
            assertEquals("Ann", value(status, "localeVariables", "name"));
            session.send("{'command':'resume'}");
            JsonObject terminated = session.outputUntilTerminated();
            assertEquals("hi Ann asked=1\n", terminated.get("value").getAsString());
            assertEquals(0, terminated.get("exitCode").getAsInt());
        }
    }
}
