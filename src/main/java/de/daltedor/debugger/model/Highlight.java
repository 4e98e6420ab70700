/*
 * Holds one shared target, a class name and a line, for observers: setDestination stores both and
 * then notifies, and observers read them back through the getters. Until the first setDestination
 * call, the name is null and the line is 0.
 */
package de.daltedor.debugger.model;

import java.util.Observable;

public class Highlight extends Observable {
	
	private static Highlight instance;
	private String destinationClassName;
	private int destinationLine;
	
	private Highlight() {
	}
	
	public static Highlight __getInstance() {
		if (instance != null) {
			return instance;
		}
		return instance = new Highlight();
	}
	
	public String getDestinationClassName() {
		return this.destinationClassName;
	}
	
	public int getDestinationLine() {
		return this.destinationLine;
	}
	
	public void setDestination(String _destinationClassName, int _destinationLine) {
		this.destinationClassName = _destinationClassName;
		this.destinationLine = _destinationLine;
		setChanged();
		notifyObservers();
	}
}
