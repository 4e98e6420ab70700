/*
 * Fills the static Settings fields from two sources in a fixed order: first the .debugconfig file
 * in the user's home directory, then the command-line arguments. Both sources pass through
 * setSettings, so a valid argument overwrites the value read from the file. Invalid or unknown
 * entries are skipped silently and leave the earlier value in place. "-help" as the first argument
 * prints usage and ends the JVM.
 */
package de.daltedor.debugger;

import de.daltedor.debugger.model.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

public class ProgramArgumentsHandler {

    /**
     * Scans for option names and reads the value from the following entry. The index moves by one,
     * so values and unknown words are examined as options too and simply match no case. Matching
     * is case-sensitive: "-CLASSPATH" matches, "-classpath" does not. For example, {"-port",
     * "5000", "-sourcepath", "src"} sets Port to 5000 and SourcePath to the absolute path of src,
     * if src is a directory.
     */
    private void setSettings(String[] values) {
        // every option needs a following value, so the last entry is never read as an option
        for (int i = 0; i < values.length - 1; i++) {
            switch (values[i]) {
            case "-sourcepath":
                File sourcePathFile = new File(values[i + 1]);
                // A path that is not an existing directory is ignored, and SourcePath keeps its
                // earlier value. An accepted path is stored in absolute form.
                if (sourcePathFile.isDirectory()) {
                    System.out.println("Set SourcePath to:");
                    Settings.SourcePath = sourcePathFile.getAbsolutePath();
                    System.out.println("sourcepath: " + Settings.SourcePath);
                }
                break;
            case "-CLASSPATH":
                File classPathFile = new File(values[i + 1]);
                if (classPathFile.isDirectory()) {
                    System.out.println("Set CLASSPATH to:");
                    Settings.ClassPath = classPathFile.getAbsolutePath();
                    System.out.println("CLASSPATH: " + Settings.ClassPath);
                }
                break;
            case "-port":
                try {
                    // Only 1023 to 65535 inclusive is accepted. "80" is ignored, and "abc" throws
                    // and lands in the catch, so Port is unchanged in both cases.
                    if (Integer.parseInt(values[i + 1]) >= 1023 && Integer.parseInt(values[i + 1]) <= 65535) {
                        Settings.Port = Integer.parseInt(values[i + 1]);
                        System.out.println("Set Port to:");
                        System.out.println("port: " + Settings.Port);
                    }
                } catch (NumberFormatException e) {
                    // This break only leaves the switch; the loop continues with the next entry.
                    break;
                }
            }
        }
    }

    private void initSettings() {
        try {
            // Reads <user.home>/.debugconfig.
            File configFile = new File(System.getProperty("user.home") + File.separator + ".debugconfig");
            byte[] encoded = Files.readAllBytes(configFile.toPath());
            // Line breaks become '&' and the text is then split on '&', so the file holds one
            // option or value per line. For example, "-port\n5000" yields {"-port", "5000"}.
            String configFileString = new String(encoded, "UTF-8").replaceAll("[\n\r]", "&");
            String[] configFileValues = configFileString.split("&");
            System.out.println("Handle values from .debugconfig:");
            setSettings(configFileValues);
        } catch(NoSuchFileException | FileNotFoundException e) {
            /* ignore */
        } catch (IOException e) {
            // Other read errors only print a stack trace, and startup continues with the
            // arguments.
            e.printStackTrace();
        }
    }

    private static final String HELP_INFO = "Usage: java -jar JavaDebugger.jar <options> \n" +
                                            "Where possible options include: \n" +
                                            "  -sourcepath \"<path>\"\t Specify where the java files are stored\n" +
                                            "  -CLASSPATH \"<path>\"\t Specify where the class files for execution and debugging are stored\n" +
                                            "  -port<portNumber>\t Establish port number of debugger server (Default: 4444)\n" +
                                            "\n  NOTICE 1: \n" +
                                            "  Path specifications for -sourcepath and -CLASSPATH options are required.\n" +
                                            "  Special character or character mutations such as \ufffd, \ufffd, or \ufffd are not permitted in the paths.\n" +
                                            "  The specified destination directory has to exists in the file system.\n" +
                                            "  The valid value range for the -port option is between 1023 and 65535.\n" +
                                            "\n  If you do not specify an option, or its value is not valid, the corresponding saved option\n" +
                                            "  from the configuration file of the JavaDebugger (.debugconfig) is taken, if exists.\n" +
                                            "  If no value for -sourcepath or -CLASSPATH options are found, the JavaDebugger wont work properly!\n" +
                                            "\n  NOTICE 2: \n" +
                                            "  If the path environment variable does not include the absolute directory path of javac.exe and java.exe, \n" +
                                            "  the JavaDebugger will not work properly!\n" +
                                            "  Therefore, it is advised to execute Javadebugger.jar with JavaDebugger.bat:\n\n" +
                                            "  1) Open JavaDebugger.bat and add the absolute directory path of javac.exe and java.exe to path environment variable:\n\n" +
                                            "  Command: Set path=%path%;<Absolute_directory_path_of_javac.exe_and_java.exe>\n" +
                                            "  javac.exe and java.exe are usually located in one of the following directories: \n" +
                                            "  C:\\Program Files\\Java\\<JDK Version>\\bin\n" +
                                            "  C:\\Program Files (x86)\\Java\\<JDK Version>\\bin\n" +
                                            "\n  2) Specify options\n" +
                                            "\n  3) Execute JavaDebugger.bat\n" +
                                            "\n  4) Close the JavaDebugger by closing the Windows Command Prompt (CMD)";

    private void handleArguments(String[] _args) {
        // "-help" is recognised only in first position. By the time it is seen, handle has already
        // applied the config file.
        if(_args.length > 0 && _args[0].equals("-help")) {
            System.out.println(HELP_INFO);
            System.exit(0);
        }
        System.out.println("Handle application parameter:");
        setSettings(_args);
    }

    /**
     * The file is applied first so that valid command-line values take precedence over it.
     */
    public void handle(String[] _args) {
        initSettings();
        handleArguments(_args);
    }
}
