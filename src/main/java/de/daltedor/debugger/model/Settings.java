package de.daltedor.debugger.model;

import java.util.Observable;

/**
 * Functional description: Data class for all setting (e.g. used ports, paths)
 */
public class Settings extends Observable{
	
	private static Settings instance;
	
	
	/**
	 * Static and shared by all callers. The instance only serves as an Observable handle.
	 */
	public static String SourcePath = "";
	public static String ClassPath = "";
	public static int Port = 4444;
	
	
	private Settings(){
	}
	
	public static Settings __getInstance(){
		if(instance != null) return instance;
		return instance = new Settings();
	}
}
