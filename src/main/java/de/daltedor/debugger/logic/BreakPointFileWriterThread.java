/*
 * Daemon thread that saves the breakpoints of every class in the BreakPoints map. For each class
 * it writes <path>/<package dirs>/<Class>.bp, containing that class's lines comma-separated on one
 * line, which is the format BreakPointFileReader reads back. A class with no breakpoints gets an
 * empty file, so stale lines are cleared. The package is looked up in the JavaFiles map, so every
 * class key must also be present there. Being a daemon, the thread does not keep the JVM alive,
 * and writeBreakPointFiles can also be called directly on the caller's thread.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class BreakPointFileWriterThread extends Thread {
    private String path;

    public BreakPointFileWriterThread(String _path) {
        setDaemon(true);
        setName("BreakPointFileWriterThread");
        path = _path;
    }

    /**
     * normalize resolves "." and "..", and Path.startsWith compares whole name elements. So
     * "/src/../x" is outside "/src", and "/srcX" is not inside "/src".
     */
    private boolean isInsideBase(Path _file) {
        Path base = Paths.get(path).toAbsolutePath().normalize();
        return _file.toAbsolutePath().normalize().startsWith(base);
    }

    public void writeBreakPointFiles() {
        for (Map.Entry<String, List<BreakPoint>> entry : BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().entrySet()) {
            String className = entry.getKey();
            String packageName = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().get(className).getPackage();
            // "a.b" becomes "a/b" on Unix-like systems.
            String packageNamePath = packageName.replace(".", File.separator);
            String breakPointString = "";

            List<BreakPoint> breakpointList = entry.getValue();
            if (breakpointList.isEmpty() == false) {
                for (BreakPoint breakPoint : breakpointList) {
                    if (breakPointString.isEmpty() == true) {
                        breakPointString = String.valueOf(breakPoint.getLine());
                    }
                    else {
                        breakPointString =  breakPointString + "," + breakPoint.getLine();
                    }
                }
                try {
                    Path breakPointFilePath = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".bp");
                    if (!isInsideBase(breakPointFilePath)) {
                        throw new IOException("Target is outside of " + path + ": " + breakPointFilePath);
                    }
                    // Files.write creates the file or truncates an existing one, but the package
                    // directories must already exist.
                    Files.write(breakPointFilePath, breakPointString.getBytes());
                    Logger.log( className + ".bp has been successfully saved to: " + path + packageNamePath);
                } catch (IOException e) {
                    Logger.log("ERROR: Saving " + className + ".bp to: " + path + packageNamePath + " FAILED!");
                    Logger.log(e);
                }
            }
            else {
                // Writing an empty file instead of skipping it overwrites any lines saved earlier
                // for this class.
                try {
                    String emptyString = "";
                    Path breakPointFilePath = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".bp");
                    if (!isInsideBase(breakPointFilePath)) {
                        throw new IOException("Target is outside of " + path + ": " + breakPointFilePath);
                    }
                    Files.write(breakPointFilePath, emptyString.getBytes());
                    Logger.log( className + ".bp has been successfully saved to: " + path + packageNamePath);
                } catch (IOException e) {
                    Logger.log("ERROR: Saving " + className + ".bp to: " + path + packageNamePath + " FAILED!");
                    Logger.log(e);
                }
            }
        }
    }

    @Override
    public void run() {
        writeBreakPointFiles();
    }
}
