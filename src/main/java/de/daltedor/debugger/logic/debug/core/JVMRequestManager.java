package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;

import java.util.Iterator;
import java.util.List;

/**
 * Static wrapper around the target VM's EventRequestManager. setEventRequestManager must run
 * before any other method.
 */
public class JVMRequestManager {

	public static EventRequestManager eventRequestManager;

	/* Specifies a wildcard class pattern to be excluded from class prepare
	 * event. Class prepare events which reference a class whose name matches
	 * classPattern will not be delivered on this request. */
	private static final String[] excludeClasses = { "java.*", "javax.*", "sun.*", "com.sun.*" };

	public static void setEventRequestManager(EventRequestManager _eventRequestManager) {
		eventRequestManager = _eventRequestManager;
	}

	/**
	 * Each call creates and enables one more request, so calling it twice delivers every
	 * class-prepare event twice.
	 */
	public static void setClassPrepareRequest() {
		/* LOADABLE AND PREPARED
		   - loading:     Loading is the process of finding the binary representation of a class or interface type with a particular name and  
 		                  creating a Class object from it.
 		                  A Class object is created from a class's binary form by  
 		                  either a Java Virtual Machine-defined class loader or a user-defined class loader.
 		   - linking:     Linking is the process of taking a binary form of a class or interface type and combining it into the run-time state of the Java  
                          Virtual Machine, so that it can be executed.
                          A class or interface type can be linked by either a Java Virtual Machine-defined class loader or a user-defined class loader.
           - preparation: Preparation involves creating the static fields for a class or interface and initializing such fields to the default values
		                  
		 */
		ClassPrepareRequest classPrepareRequest = eventRequestManager.createClassPrepareRequest();

		for (int i = 0; i < excludeClasses.length; i++) {
			classPrepareRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		classPrepareRequest.enable();

		System.out.println("\nSet ClassPrepareRequest");
	}
	
	
	/***
	 * This method gives back the closest Location to a BreakPoint which was set by the user
	 * in the graphical representation. This is needed, because the user does not need to be 
	 * aware on which line numbers a BreakPoint may be located. By program flow BreakPoints 
	 * may only be set to lines which are located between curly braces of methods. It is intended 
	 * that BreakPoints can only be set to lines which have statements, not to those which consist of
	 * other syntactical elements like type declarations etc. for that reason the task of the 
	 * following method is to redirect a Breakpoint request to next possible line
	 * @param _targetRow (line number where the User has set a breakPoint)
	 * @param _refType (a class where the User has set a breakPoint to)
	 * @return closest location to the setted BreakPoint, or null if there is none
	 */
	public static Location detectBreakpointLocation(int _targetRow, ReferenceType _refType) {
		// Returns the first location, in list order, whose line is at or after the target. For
		// locations on lines 5, 7 and 10, target 6 gives line 7 and target 11 gives null. Null is
		// also returned when the class has no line information.
		Location closestLocation = null;
		List<Location> allLineLocations = null;

		try {
			allLineLocations = _refType.allLineLocations();
			
			Iterator<Location> iterator = allLineLocations.iterator();
			while (iterator.hasNext()) {
				Location loc = iterator.next();
				if (loc.lineNumber() >= _targetRow) {
					
					closestLocation = loc;
					break;
				}
			}
		} catch (AbsentInformationException e) {
			e.printStackTrace();
		}
		return closestLocation;
	}
	
	
	
	/**
	 * Breakpoints are looked up by the class's simple name. "com.x.Foo" becomes "Foo", so
	 * same-named classes in different packages share one list. Only breakpoints whose status is
	 * exactly "enabled_BreakPoint" get a request.
	 */
	public static void setInitialBreakPointRequests(ReferenceType _refType) {
		/* The full dot-separated name of this reference type. For example, the name of java.util.Map.Entry is the string "java.util.Map.Entry". 
		   If this reference type is a class or interface in the unnamed package, then name is its simple name. Otherwise, it is the dot-separated    
		   concatenation of the fully qualified name of the containing package, a dot, and the type's simple name. If this reference type is an array   
		   with element type e, then the name is the concatenation of e.name() and the characters "[]".
		 */

		String[] s = _refType.name().split("\\.");	// to extract the class name only			
		String className = s[s.length - 1];
		
		/* search in existing BreakPoint related with currently accessed java file by his name */
		List<BreakPoint> breakPointList = BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().get(className);
		
		if (breakPointList != null) {
			
			for (BreakPoint breakPoint : breakPointList) {

				if (breakPoint.getStatus().equals("enabled_BreakPoint")) {

					Boolean breakpointRequestExists = false;

				/* The closest executable location at or after the breakpoint's line;
				 * null if the class has no such line or no line information.
				 */	
					Location detectedBreakpointLocation = detectBreakpointLocation(breakPoint.getLine(), _refType);
					if (detectedBreakpointLocation == null) {
						continue;
					}
					
					List<BreakpointRequest> breakpointRequestList = eventRequestManager.breakpointRequests();

					// With no requests yet, no duplicate is possible, so the request is created
					// directly.
					if (breakpointRequestList.isEmpty()) {

						setBreakPointRequest(detectedBreakpointLocation);
						System.out.println("Set breakPointRequest in referenceType: " + _refType.name() + ", to line number: " + detectedBreakpointLocation.lineNumber());
						continue;
					}

					for (BreakpointRequest bpr : breakpointRequestList) {

						// Locations are compared with equals, which matches the same code
						// position. Two user lines that map to the same executable line therefore
						// get a single request.
						if (bpr.location().equals(detectedBreakpointLocation)) {
							breakpointRequestExists = true;
							System.out.println("\nClassPrepareEvent: BreakpointRequest duplication intercepted!");
						}
					}
					if (!breakpointRequestExists) {

						setBreakPointRequest(detectedBreakpointLocation);
						System.out.println("Set BreakPoint in class: " + _refType.name() + ", to line number: " + detectedBreakpointLocation.lineNumber());
					}

				}
			}
		}
	}

	
	/**
	 * Enabled at once with the default suspend policy. The event handler resumes the whole event
	 * set and then suspends the hit thread again. Without a location no request is set.
	 */
	public static void setBreakPointRequest(Location _location) {
		if (_location == null) {
			return;
		}
	   /* Specifies that a breakpoint should be set at the given Location in the debugger target.
		*/
		BreakpointRequest breakpointRequest = eventRequestManager.createBreakpointRequest(_location);
		
		breakpointRequest.enable();

		System.out.println("\nSet BreakPointRequest");
		System.out.println("Requested Breakpoint at line: " + _location.lineNumber());
	}
	

	
	/**
	 * Builds the qualified name as package + "." + class, or the class alone for an empty package.
	 * It finds the matching prepared class and maps the breakpoint line to its nearest executable
	 * line. The request at that location of the class is deleted; with several matches, the last one wins.
	 */
	public static void deleteBreakPointRequest(BreakPoint _breakPoint){
		EventRequest breakpointRequestToDelete = null;
		
		String sourceName = _breakPoint.getClassName();
		
		if(!_breakPoint.getPackage().equals("")){
			
		  sourceName = _breakPoint.getPackage() + "." + sourceName;
		}
		
		// Does nothing before the first debug session or after the VM has died or disconnected.
		if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected) {
			
			for (ReferenceType refType : DebugStarter.jvmReferenceTypes) {
				
				if(refType.name().equals(sourceName)){
					
					List<BreakpointRequest> breakpointRequests = eventRequestManager.breakpointRequests();
					Location breakpointLocation = detectBreakpointLocation(_breakPoint.getLine(), refType);
				    
					for(BreakpointRequest breakpointRequest : breakpointRequests){
						
						if(breakpointRequest.location().equals(breakpointLocation)){
							
							breakpointRequestToDelete = breakpointRequest; 
						}
					}
				}
			}
			// A NullPointerException here is ignored, so finding no match is not treated as an
			// error.
			try{
				eventRequestManager.deleteEventRequest(breakpointRequestToDelete);
				
			}catch(NullPointerException e){
				
			}
			
		}	
	}
	
	/**
	 * Removes every breakpoint request in all classes, only while a VM is connected.
	 */
	public static void deleteAllBreakPointRequests(){
		if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected) {
				eventRequestManager.deleteAllBreakpoints();
		}	
	}


	
	
	/**
	 * Steps one line into calls. Count filter 1 makes the request fire once and then stop. Only
	 * one step request per thread may exist, so earlier ones must already be deleted.
	 */
	public static void setStepIntoRequest(ThreadReference _thread) {
		
		StepRequest stepRequest = eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE, StepRequest.STEP_INTO);

		for (int i = 0; i < excludeClasses.length; i++) {
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		stepRequest.addCountFilter(1);
		stepRequest.enable();

		System.out.println("\nSet StepIntoRequest");
	}
	
	
	/**
	 * Same as step into, except calls on the current line run without stopping.
	 */
	public static void setStepOverRequest(ThreadReference _thread) {
		StepRequest stepRequest = eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE,
				StepRequest.STEP_OVER);

		for (int i = 0; i < excludeClasses.length; i++) {
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		stepRequest.addCountFilter(1);
		stepRequest.enable();

		System.out.println("\nSet StepOverRequest");
	}

	/**
	 * Stops at the first line after the current method returns to its caller.
	 */
	public static void setStepOutRequest(ThreadReference _thread) {
		StepRequest stepRequest = eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE,
				StepRequest.STEP_OUT);

		for (int i = 0; i < excludeClasses.length; i++) {
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		stepRequest.addCountFilter(1);
		stepRequest.enable();

		System.out.println("\nSet StepOutRequest");
	}

}
