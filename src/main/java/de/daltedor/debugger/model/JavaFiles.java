/*
 * Shared registry of JavaFile objects in two static maps keyed by class name, one for created
 * files and one for compiled files. The put methods add an entry and notify observers,
 * removeJavaFile deletes a file from both maps, and clear replaces both maps. The maps exist only
 * after the first __getInstance call.
 */
package de.daltedor.debugger.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class JavaFiles extends Observable {
	
	private static JavaFiles instance;
	private static HashMap<String,JavaFile> createdJavaFilesHashMap;
	private static HashMap<String,JavaFile> compiledJavaFilesHashMap;
	
	private JavaFiles() {
	}
	
	public static JavaFiles __getInstance() {
		if (instance != null) {
			return instance;
		}
		createdJavaFilesHashMap = new HashMap<>();
		compiledJavaFilesHashMap = new HashMap<>();
		return instance = new JavaFiles();
	}
	
	public HashMap<String,JavaFile> getCreatedJavaFilesHashMap() {
		return createdJavaFilesHashMap;
	}
	
	public HashMap<String,JavaFile> getCompiledJavaFilesHashMap() {
		return compiledJavaFilesHashMap;
	}
	
	/**
	 * Observers receive the added JavaFile as the update argument; the compiled-map put sends no
	 * argument.
	 */
	public void putIntoCreatedJavaFilesHashMap(String _className, JavaFile _newJavaFileTab) {
		createdJavaFilesHashMap.put(_className, _newJavaFileTab);
		setChanged();
		notifyObservers(_newJavaFileTab);
	}
	
	public void putIntoCompiledJavaFilesHashMap(String _className, JavaFile _newJavaFileTab) {
		compiledJavaFilesHashMap.put(_className, _newJavaFileTab);
		setChanged();
		notifyObservers();
	}
	
	public void clear() {
		// Fresh maps replace the old ones, so maps returned earlier by the getters keep the old
		// contents.
		createdJavaFilesHashMap =  new HashMap<String,JavaFile>();
		compiledJavaFilesHashMap = new HashMap<String,JavaFile>();
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Finds the key of the created-map entry whose JavaFile has this class name; when several
	 * match, the last one iterated is chosen. The two-argument remove deletes only where that key
	 * maps to that exact JavaFile. So a compiled entry holding a different object stays, and with
	 * no match both values are null and nothing is removed, yet observers are still notified. The
	 * class's breakpoint list in BreakPoints is left as it is.
	 */
	public void removeJavaFile(String _className) {
		
		String classNameToDelete =null;
		JavaFile javaFileTabToDelete =null;
		
		for (Iterator<Map.Entry<String, JavaFile>> it = createdJavaFilesHashMap.entrySet().iterator(); it.hasNext();) {
		       Map.Entry<String, JavaFile> pair = it.next();
		       String className = pair.getKey();
		       JavaFile javaFileTab = pair.getValue();
		       if(javaFileTab.getClassName().equals(_className) ) {
		    	   classNameToDelete = className;
		    	   javaFileTabToDelete = javaFileTab;
		       }
		}
		
		createdJavaFilesHashMap.remove(classNameToDelete, javaFileTabToDelete);
		compiledJavaFilesHashMap.remove(classNameToDelete, javaFileTabToDelete);
		
		setChanged();
		notifyObservers();
		
		System.out.println("\nJAVAFILES MODEL: Deleted java file: " + _className + ".java");
		System.out.println(getExistingJavaFilesString());
	}
	
	
	/**
	 * Static and reads the maps directly, so __getInstance must have run first; the listing order
	 * follows HashMap iteration.
	 */
	public static String getExistingJavaFilesString() {
		String existingClasses = "";
		existingClasses = "\nJAVAFILES MODEL: " + "\nCreated java files:";
		for (Iterator<Map.Entry<String, JavaFile>> it = createdJavaFilesHashMap.entrySet().iterator(); it.hasNext();) {
		       Map.Entry<String, JavaFile> pair = it.next();
		       String className = pair.getKey();
		       existingClasses = existingClasses + "\n" + className + ".java";
		}
		existingClasses = existingClasses + "\nCompiled java files:";
		for (Iterator<Map.Entry<String, JavaFile>> it = compiledJavaFilesHashMap.entrySet().iterator(); it.hasNext();) {
		       Map.Entry<String, JavaFile> pair = it.next();
		       String className = pair.getKey();
		       existingClasses = existingClasses + "\n" + className + ".java";
		}
		return existingClasses;
	}
}
