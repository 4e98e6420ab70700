package de.daltedor.debugger;

import static de.daltedor.debugger.ServerSession.projectFields;
import static de.daltedor.debugger.ServerSession.variable;
import static de.daltedor.debugger.ServerSession.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangeValueTest {

    @TempDir
    Path dir;

    private ServerSession debugToBreakpoint() throws Exception {
        String main = write(dir, "Main.java", "public class Main {\n"
                + "    static String name = \"a\";\n"
                + "    Point point = new Point();\n"
                + "    public static void main(String[] args) {\n"
                + "        Main main = new Main();\n"
                + "        int count = 1;\n"
                + "        int[] values = {1, 2};\n"
                + "        System.out.println(name + \" count=\" + count + \" x=\" + main.point.x + \" v=\" + values[1]);\n"
                + "    }\n"
                + "}\n");
        String point = write(dir, "Point.java", "public class Point {\n    int x = 2;\n}\n");
        write(dir, "Main.bp", "8");
        ServerSession session = new ServerSession();
        session.send(projectFields("newProject", dir, main, point) + "}");
        session.send("{'command':'debug','packageName':'','className':'Main'}");
        return session;
    }

    /** A changeValue command; a null parent is sent as empty fields, as for a top-level entry. */
    private static String change(JsonObject _parent, String _type, String _name, String _newValue) {
        String[] parent = {"", "", ""};
        if (_parent != null) {
            // A parent is identified by the hashCode, name and value of its entry in a statusInfo
            // reply.
            parent = new String[] {_parent.get("hashCode").getAsString(), _parent.get("name").getAsString(), _parent.get("value").getAsString()};
        }
        // Every field, including numbers, is sent as a JSON string.
        return "{'command':'changeValue','parentVariableHashCode':'" + parent[0] + "','parentVariableName':'" + parent[1]
                + "','parentVariableValue':'" + parent[2] + "','variableToChangeType':'" + _type
                + "','variableToChangeName':'" + _name + "','newValue':'" + _newValue + "'}";
    }

    @Test
    void aLocalAndAFieldOfAnObjectGetNewValues() throws Exception {
        try (ServerSession session = debugToBreakpoint()) {
            // Waiting for this reply ensures the program has stopped before any change is sent.
            JsonObject status = session.next("statusInfo");
            session.send(change(null, "int", "count", "5"));
            status = session.next("statusInfo");
            assertEquals("5", variable(status.getAsJsonArray("localeVariables"), "count").get("value").getAsString());
            // point is reached through main's valueList, and its entry becomes the parent whose
            // field x is changed.
            JsonObject point = variable(variable(status.getAsJsonArray("localeVariables"), "main").getAsJsonArray("valueList"), "point");
            session.send(change(point, "int", "x", "9"));
            status = session.next("statusInfo");
            point = variable(variable(status.getAsJsonArray("localeVariables"), "main").getAsJsonArray("valueList"), "point");
            assertEquals("9", variable(point.getAsJsonArray("valueList"), "x").get("value").getAsString());
            session.send("{'command':'resume'}");
            JsonObject terminated = session.outputUntilTerminated();
            // The printed line shows the changes inside the program itself: count=5 and x=9, while
            // name and v keep their values.
            assertEquals("a count=5 x=9 v=2\n", terminated.get("value").getAsString());
            assertEquals(0, terminated.get("exitCode").getAsInt());
        }
    }

    @Test
    void staticFieldsArrayElementsAndValuesThatDoNotFit() throws Exception {
        try (ServerSession session = debugToBreakpoint()) {
            JsonObject status = session.next("statusInfo");
            // "abc" does not parse as an int, and the error names the variable.
            session.send(change(null, "int", "count", "abc"));
            assertTrue(session.next("error").get("value").getAsString().contains("count"));
            // The long value parses, but it cannot be stored into the int local count.
            session.send(change(null, "long", "count", "99999999999"));
            assertTrue(session.next("error").get("value").getAsString().contains("does not match data type"));
            // No local or field is called "missing", so the error names it.
            session.send(change(null, "int", "missing", "1"));
            assertTrue(session.next("error").get("value").getAsString().contains("missing"));
            // main is static, so the field name is set on the Main class itself.
            session.send(change(null, "java.lang.String", "name", "b"));
            session.next("statusInfo");
            // The status read before the changes still serves, because the values entry has not
            // changed since then; "1" is the index of the element.
            session.send(change(variable(status.getAsJsonArray("localeVariables"), "values"), "int", "1", "7"));
            status = session.next("statusInfo");
            assertEquals("7", variable(variable(status.getAsJsonArray("localeVariables"), "values").getAsJsonArray("valueList"), "1")
                    .get("value").getAsString());
            session.send("{'command':'resume'}");
            // The failed changes left count at 1, while name became "b" and values[1] became 7.
            assertEquals("b count=1 x=2 v=7\n", session.outputUntilTerminated().get("value").getAsString());
        }
    }
}
