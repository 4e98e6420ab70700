/*
 * Daemon thread that saves the source of every JavaFile to <path>/<package dirs>/<key>.java, using
 * the map key as the class name. It relies on the package already being set and its directories
 * already existing, as createPackages does. Each file is handled on its own, so one failure is
 * logged and the loop moves on to the next.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

public class JavaFileWriterThread extends Thread {
    private String path;

    public JavaFileWriterThread(String _path) {
        setDaemon(true);
        setName("JavaFileWriterThread");
        path = _path;
    }

    /**
     * Normalisation collapses "..", so a name that leads out of the base directory is refused
     * before anything is written.
     */
    private boolean isInsideBase(Path _file) {
        Path base = Paths.get(path).toAbsolutePath().normalize();
        return _file.toAbsolutePath().normalize().startsWith(base);
    }

    public void writeJavaFiles() {
        Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JavaFile> pair = it.next();
            String className = pair.getKey();
            JavaFile javaFileTab = pair.getValue();
            String packageName = javaFileTab.getPackage();
            String packageNamePath = packageName.replace(".", File.separator);
            try {
                Path javaFilePath = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".java");
                if (!isInsideBase(javaFilePath)) {
                    throw new IOException("Target is outside of " + path + ": " + javaFilePath);
                }
                // getBytes uses the platform default charset.
                Files.write(javaFilePath, javaFileTab.getSourceCode().getBytes());
                Logger.log(className + ".java has been successfully saved to: " + path + packageNamePath );
            } catch (IOException e) {
                Logger.log("ERROR: Saving " + className + ".java to: " + path + packageNamePath + " FAILED!");
                Logger.log(e);
            }
        }
    }

    @Override
    public void run() {
        writeJavaFiles();
    }
}
