/*
 * Text helpers that find a class or interface name and a package declaration by keyword search and
 * whitespace splitting, without parsing Java. createPackages applies getPackage to every JavaFile,
 * stores the result on it, and creates the matching directories. It has to run before the file
 * writers and the compiler call, because they read getPackage.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class JavaFileSourceCodeManager {
    /**
     * A plain substring test, so the phrase also counts inside comments or strings, and it must be
     * written with single spaces.
     */
    public static boolean isMainClass(String _sourceCode) {
        String searchStringPSVM = "public static void main";

        if (_sourceCode.contains(searchStringPSVM)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static String getClassName(String _sourceCode) {
        String searchStringClass = "class";
        String searchStringInterface = "interface";
        String subString = "";
        String className = "";
        int firstIndex = -1;

        // Uses whichever of "class" and "interface" occurs first. This is a substring search, so a
        // word such as "subclass" in earlier text can be the match.
        if (_sourceCode.indexOf(searchStringClass) != -1 && (_sourceCode.indexOf(searchStringInterface) == -1
                || _sourceCode.indexOf(searchStringClass) < _sourceCode.indexOf(searchStringInterface))) {
            firstIndex = _sourceCode.indexOf(searchStringClass);
        }
        else if (_sourceCode.indexOf(searchStringInterface) != -1) {
            firstIndex = _sourceCode.indexOf(searchStringInterface);
        }
        else {
            return className;
        }

        int lastIndex = _sourceCode.length();
        subString = _sourceCode.substring(firstIndex, lastIndex);

        // The name is the token after the first token that is exactly "class" or "interface". For
        // example, "public class Foo{" gives "class", then "Foo{", then "Foo". If neither keyword
        // appears, "" is returned.
        String array[] = subString.split("\\s");

        for (int i = 1; i < array.length; i++) {
            if (array[i - 1].equals(searchStringClass) || array[i - 1].equals(searchStringInterface)) {
                if (array[i].contains("{")) {
                    // Only the last character is cut off, so this relies on the brace being at the
                    // end of the token, as in "Foo{".
                    array[i] = array[i].substring(0, array[i].length() - 1);
                }
                className = array[i];
                break;
            }
        }

        return className;
    }

    public static String getPackage(String _sourceCode) {
        String searchStringPackage = "package";
        String packageName = "";
        String subString = "";

        int firstIndex = -1;

        // "package a.b;" splits into "package" and "a.b;", and the trailing ';' is dropped to give
        // "a.b". Without the keyword, "" is returned, meaning the default package.
        if (_sourceCode.indexOf(searchStringPackage) != -1) {
            firstIndex = _sourceCode.indexOf(searchStringPackage);

            int lastIndex = _sourceCode.length();
            subString = _sourceCode.substring(firstIndex, lastIndex);

            String array[] = subString.split("\\s");

            for (int i = 1; i < array.length; i++) {
                // Only a name holding ';' is taken, so "package" in a comment before the declaration is passed over.
                if (array[i - 1].equals(searchStringPackage) && array[i].contains(";")) {
                    array[i] = array[i].substring(0, array[i].length() - 1);
                    packageName = array[i];
                    break;
                }
            }

            return packageName;
        }
        else {
            return packageName;
        }
    }

    /**
     * Besides creating directories, this stores the package on each JavaFile as a side effect.
     */
    public static void createPackages(String _path) {
        Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JavaFile> pair = it.next();
            JavaFile javaFileTab = pair.getValue();
            String packageName = getPackage(javaFileTab.getSourceCode());
            javaFileTab.setPackage(packageName);
            packageName = packageName.replace(".", File.separator);
            packageName = packageName + File.separator;

            /* Create packages */
            File file  = new File(_path + File.separator + packageName);
            // The result of mkdirs is ignored. Directories that already exist are fine.
            file.mkdirs();
        }
    }
}
