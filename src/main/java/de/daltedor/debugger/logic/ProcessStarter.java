/*
 * Runs javac over every created JavaFile and starts other processes. Processes launched by
 * executeProcess are tracked in a static list, and each new launch first destroys the ones already
 * tracked. Compiler processes are not tracked. The two compile overloads differ only in where
 * ProcessStreamDiverter sends the output.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.logic.debug.server.DebugServerService;
import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessStarter {

    /**
     * Holds only processes started by executeProcess. It is cleared on every destroy call, so
     * after a launch it holds just that new process.
     */
    private static List<Process> processList = new ArrayList<>();

    /**
     * Builds, for example, "javac -g -classpath <cp> -d <src> <src>/a/b/Foo.java <src>/Bar.java".
     * Here -g emits full debug information, and -d puts the class files into the source tree. The
     * command is run without a shell, so javac must be found on the PATH.
     */
    private static Process executeCompilationProcess(String _sourcePath, String _classPath) throws Exception {
        List<String> commandList = new ArrayList<>();
        commandList.add("javac");
        commandList.add("-g");
        commandList.add("-classpath");
        commandList.add(_classPath);
        commandList.add("-d");
        commandList.add(_sourcePath);

        Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, JavaFile> pair = it.next();
            String className = pair.getKey();
            JavaFile javaFileTab = pair.getValue();
            String packageName = javaFileTab.getPackage();
            // Files in the default package get no extra separator, giving "<src>/Foo.java".
            if (!packageName.equals("")) {
                packageName = packageName.replace(".", File.separator) + File.separator;
            }
            commandList.add(_sourcePath + File.separator + packageName + className + ".java");
        }

        String[] commandArray = commandList.toArray(new String[commandList.size()]);

        return Runtime.getRuntime().exec(commandArray);
    }

    public static boolean compileCreatedJavaFiles(String _sourcePath, String _classPath) {
        boolean successfullyCompiled = false;
        Logger.log("Start compiling");
        try {
            Process process = executeCompilationProcess(_sourcePath, _classPath);
            ProcessStreamDiverter.redirectProcessStreams(process);
            process.waitFor();
            // Exit value 0 is javac's success code. Any other value, or an exception such as javac
            // not being found, gives false.
            if (process.exitValue() == 0) {
                successfullyCompiled = true;
                Logger.log("All java files successfully compiled");
                System.out.println("\nAll java files successfully compiled");
            }
            else {
                Logger.log("Compilation FAILED!");
                System.out.println("\nCompilation FAILED!");
            }
        } catch (Exception e) {
            Logger.log("Compilation FAILED!");
            Logger.log(e);
        }

        return successfullyCompiled;
    }


    /**
     * Same steps as the overload above, but the process streams go through _serverService.
     */
    public static boolean compileCreatedJavaFiles(String _sourcePath, String _classPath, DebugServerService _serverService) {
        boolean successfullyCompiled = false;
        Logger.log("Start compiling");
        try {
            Process process = executeCompilationProcess(_sourcePath, _classPath);
            ProcessStreamDiverter.redirectProcessStreams(process, _serverService);
            process.waitFor();
            if (process.exitValue() == 0) {
                successfullyCompiled = true;
                Logger.log("All java files successfully compiled");
                System.out.println("\nAll java files successfully compiled");
            }
            else {
                Logger.log("Compilation FAILED!");
                System.out.println("\nCompilation FAILED!");
            }
        } catch (Exception e) {
            Logger.log("Compilation FAILED!");
            Logger.log(e);
        }

        return successfullyCompiled;
    }


    /**
     * The list is cleared even if a process is still alive after destroy, which asks it to end
     * without waiting for it.
     */
    public static void destroyAliveProcess() {
        System.out.println("\nRunner: Destroy all alive proccesses!");
        for (Process process : processList) {
            System.out.println("process.isAlive(): " + process.isAlive());
            if (process.isAlive()) {
                process.destroy();
            }
        }
        processList.clear();
    }

    /**
     * Any earlier process is stopped first, so at most one tracked process is started at a time. A
     * null _environments inherits this JVM's environment.
     */
    public static Process executeProcess (String[] _commands, String[] _environments) throws Exception {
        destroyAliveProcess();
        Process process = Runtime.getRuntime().exec(_commands, _environments);
        processList.add(process);

        return process;
    }
}
