/*
 * Keeps one shared registry that maps each class name to its list of breakpoints, and notifies
 * Observable listeners after each change. The constructor of JavaFile registers an empty list per
 * class, which addBreakPoint needs; the other mutators search every list for a match on class name
 * and line. Most mutators also print the whole registry through getExistingBreakPoints. The map is
 * a static field created by the first __getInstance call, so that call must come before any other
 * use.
 */
package de.daltedor.debugger.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class BreakPoints extends Observable {

	private static BreakPoints instance;
	/**
	 * Keyed by class name, and each value is the list for that class. clear swaps in a new map
	 * instead of emptying this one.
	 */
	private static HashMap<String, List<BreakPoint>> javaFileBreakPointsHashMap;

	private BreakPoints() {
	}

	/**
	 * Creates the map together with the instance on first call, then returns the same instance
	 * every time after that.
	 */
	public static BreakPoints __getInstance() {
		if (instance != null) {
			return instance;
		}
		javaFileBreakPointsHashMap = new HashMap<>();
		return instance = new BreakPoints();
	}

	public void clear() {
		// Existing lists, including the empty ones registered by JavaFile, are dropped, so
		// addBreakPoint for those classes finds no list until a JavaFile for the class is
		// constructed again. References obtained earlier from getJavaFileBreakPointsHashMap still
		// point to the old map.
		javaFileBreakPointsHashMap = new HashMap<String, List<BreakPoint>>();
		setChanged();
		notifyObservers();
	}

	// #################################################################################################
	// javaFileBreakPointsHashMap
	// #################################################################################################

	public HashMap<String, List<BreakPoint>> getJavaFileBreakPointsHashMap() {
		// Returns the live map, so changes made through it, such as JavaFile's registration, reach
		// no observers.
		return javaFileBreakPointsHashMap;
	}

	/**
	 * Drops the whole list for the class; if no entry exists, observers are still notified.
	 */
	public void removeJavaFileBreakPointsHashMapEntry(String _className) {
		javaFileBreakPointsHashMap.remove(_className);
		System.out.println(getExistingBreakPoints());
		setChanged();
		notifyObservers();
	}

	// #################################################################################################
	// BreakPoint
	// #################################################################################################

	// Fuege einen Breakpoint der Liste in javaFileBreakPointsHashMap hinzu
	public void addBreakPoint(BreakPoint _breakPoint) {
		Boolean breakPointExists = false;

		List<BreakPoint> breakPointList;
		// Precondition: a list must already be registered for this class name, or the loop below
		// throws NullPointerException on the null result.
		breakPointList = javaFileBreakPointsHashMap.get(_breakPoint.getClassName());
		for (BreakPoint breakPoint : breakPointList) {
			if (breakPoint.getLine() == _breakPoint.getLine()) {
				breakPoint.setStatus(_breakPoint.getStatus());
				breakPointExists = true;
			}
		}

		if (!breakPointExists) {
			breakPointList.add(_breakPoint);
		}

		// Aktualisiere den Eintrag
		javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), breakPointList);

		System.out.println("\nBREAKPOINTS MODEL: Added " + _breakPoint.getStatus() + " on line: " + _breakPoint.getLine()
				+ " from JavaFileTab " + _breakPoint.getClassName() + ".java");

		System.out.println(getExistingBreakPoints());

		setChanged();
		notifyObservers();
	}

	// Loesche alle Breakpoints in allen Klassen
	public void removeAllBreakPoints() {
		// Empties each list but keeps every key, so later addBreakPoint calls still find their
		// class's list.
		for (Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
			List<BreakPoint> breakpointList = entry.getValue();
			breakpointList.clear();
		}
		setChanged();
		notifyObservers();
	}

	// Loesche einen BreakPoint aus der Liste in javaFileBreakPointsHashMap
	public void removeBreakPoint(BreakPoint _breakPoint) {
		// Matches on class name and line only, ignoring status; observers are notified only if a
		// match was found.
		List<BreakPoint> targetBreakpointList = null;
		BreakPoint breakPointToDelete = null;

		// Iteriere in allen aktuellen Breakpoints
		for (Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {

			// Iteriere in allen Breakpoints der gleichen Klasse
			List<BreakPoint> breakpointList = entry.getValue();
			for (BreakPoint breakPoint : breakpointList) {
				if (breakPoint.getClassName().equals(_breakPoint.getClassName())
						&& breakPoint.getLine() == _breakPoint.getLine()) {
					targetBreakpointList = breakpointList;
					breakPointToDelete = breakPoint;
				}
			}
		}
		// Loesche und aktualisiere die gefundene Liste
		if (breakPointToDelete != null) {
			targetBreakpointList.remove(breakPointToDelete);
			// Stores the same list object again under the class name it was found by.
			javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), targetBreakpointList);

			System.out.println("\nBREAKPOINTS MODEL: Removed " + _breakPoint.getStatus() + " on line: "
					+ _breakPoint.getLine() + " from JavaFileTab " + _breakPoint.getClassName() + ".java");

			System.out.println(getExistingBreakPoints());

			setChanged();
			notifyObservers();
		}
	}

	// Deaktiviere alle BreakPoints innerhalb aller Klassen
	public void disableAllBreakPoints() {
		for (Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
			List<BreakPoint> breakpointList = entry.getValue();
			for (BreakPoint breakPoint : breakpointList) {
				breakPoint.setStatus("disabled_BreakPoint");
			}
		}
		setChanged();
		notifyObservers();
	}

	// Aendere den Status des gefundenen Breakpoints der entsprechenden Klasse
	public void switchBreakPointStatus(BreakPoint _breakPoint) {
		List<BreakPoint> targetBreakpointList = null;
		BreakPoint targetBreakPoint = null;

		// Iteriere in allen aktuellen Breakpoints
		for (Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {

			// Iteriere in allen Breakpoints der gleichen Klasse
			List<BreakPoint> breakpointList = entry.getValue();
			for (BreakPoint breakPoint : breakpointList) {
				if (breakPoint.getClassName().equals(_breakPoint.getClassName())
						&& breakPoint.getLine() == _breakPoint.getLine()) {
					targetBreakpointList = breakpointList;
					targetBreakPoint = breakPoint;
				}
			}
		}

		// lege den geaenderten breakPOint an die Stelle des alten einfuegen und
		// ersetze
		// die Liste in der javaFileBreakPointsHashMap
		if (targetBreakPoint != null) {
			int targetIndex = targetBreakpointList.indexOf(targetBreakPoint);
			targetBreakpointList.remove(targetBreakPoint);
			targetBreakpointList.add(targetIndex, _breakPoint);
			javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), targetBreakpointList);

			System.out.println("\nBREAKPOINTS MODEL: Switched breakPoint status to " + _breakPoint.getStatus()
					+ " on line: " + _breakPoint.getLine() + " in JavaFileTab " + _breakPoint.getClassName() + ".java");

			System.out.println(getExistingBreakPoints());

			setChanged();
			notifyObservers();
		}
	}

	// Gibt eine Uebersicht aller existierenden Breakpoints zurueck
	public String getExistingBreakPoints() {
		// Lists each class key followed by one line per breakpoint; the class order follows
		// HashMap iteration and is not fixed.
		String existingBreakPoints = "";

		existingBreakPoints = "\nBREAKPOINT MODEL: " + "\nExisting breakPoints:" + "\n";
		for (Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
			String className = entry.getKey();
			existingBreakPoints = existingBreakPoints + className + ".java:" + "\n";

			List<BreakPoint> breakpointList = entry.getValue();
			for (BreakPoint breakPoint : breakpointList) {

				existingBreakPoints = existingBreakPoints + "Line: " + breakPoint.getLine() + ", " + "Status: "
						+ breakPoint.getStatus() + "\n";
			}
		}

		return existingBreakPoints;

	}
}
