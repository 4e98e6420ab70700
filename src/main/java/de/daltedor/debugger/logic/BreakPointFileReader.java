/*
 * Loads the breakpoint lines of one class from its .bp file. The file holds comma-separated
 * integers on any number of lines. Each parsed number is added to the returned list and also
 * registered in the BreakPoints singleton as an enabled breakpoint. Errors are logged and never
 * thrown.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BreakPointFileReader {
    public static List<Integer> readBreakPointFile(String _path, String _packageName, String _fileName) {
        List<String> breakPointLinesList = null;
        List<Integer> breakPointList = new ArrayList<>();
        try {
            // No separator is added, so _path is expected to end with one; for example, "/src/" +
            // "Foo" + ".bp" gives "/src/Foo.bp".
            Path breakPointFilePath = Paths.get(_path + _fileName + ".bp");
            Path base = Paths.get(_path).toAbsolutePath().normalize();
            // After normalisation the file must lie under _path. A file name holding ".." that
            // leads out of the base throws, falls into the catch, and an empty list is returned.
            if (!breakPointFilePath.toAbsolutePath().normalize().startsWith(base)) {
                throw new IOException("Source is outside of " + _path + ": " + breakPointFilePath);
            }
            breakPointLinesList = Files.readAllLines(breakPointFilePath);
            for (String line : breakPointLinesList) {
                // "3,7" gives the entries 3 and 7. Entries are not trimmed, so " 7" or an empty
                // line fails to parse; it is logged and skipped while the other numbers are kept.
                List<String> list = Arrays.asList(line.split(","));
                for (String breakPoint : list) {
                    try {
                        breakPointList.add(Integer.parseInt(breakPoint));
                        BreakPoint bp = new BreakPoint(_packageName,_fileName,"enabled_BreakPoint", Integer.parseInt(breakPoint));
                        BreakPoints.__getInstance().addBreakPoint(bp);
                    } catch (NumberFormatException e) {
                        Logger.log("Error: Readout breakpoint value from: " + _fileName + ".bp is not a number!");
                        Logger.log(e);
                    }
                }
            }
            Logger.log(_fileName + ".bp successfully opened from: " + _path);

            return breakPointList;
        } catch (IOException e) {
            // Every IOException is raised before any parsing, including a missing file, so the
            // list returned after this is always empty.
            Logger.log("ERROR: Opening " + _fileName + ".bp from: " + _path + " FAILED!");
        }
        return breakPointList;
    }
}
