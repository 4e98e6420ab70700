package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.StepRequest;

import de.daltedor.debugger.model.Highlight;
import de.daltedor.debugger.model.Monitor;

import java.util.List;

/**
 * Consumes the target VM's event queue until a death or disconnect event sets
 * DebugStarter.jvmIsConnected to false.
 */
public class JVMEventHandlerThread extends Thread {

	private EventQueue eventQueue;

	public JVMEventHandlerThread(EventQueue _eventQueue) {
		setDaemon(true);
		setName("JVMEventHandlerThread");

		this.eventQueue = _eventQueue;

	}

	@Override
	public void run() {
		int i = 0;
		while (DebugStarter.jvmIsConnected) {
			try {
				iterateEventSet();

			} catch (VMDisconnectedException jvmDisconnectException) {
				System.out.println(">> JVMEventHandlerThread exit" + i++);
				// After a VMDisconnectedException, sets keep being drained while the flag is still
				// true. Then the outer loop breaks.
				handleJVMDisconnectedException();
				break;
			}
		}
	}
	
	private void handleJVMDisconnectedException(){
		while(DebugStarter.jvmIsConnected){
			iterateEventSet();
		}
	}
		
	/**
	 * Blocks for the next event set and dispatches each event. The finally block always resumes
	 * the set, so threads suspended by its policy continue. A handler that must keep a thread
	 * stopped calls suspend() itself. An Error from handleEvent is not caught here and ends the
	 * thread after the resume.
	 */
	private void iterateEventSet(){
		EventSet eventSet = null;
		EventIterator eventIterator = null;
		Event nextEvent = null;
		
		try {
			// eventQueue.remove() BLOCKS until an event occurs
			eventSet = eventQueue.remove();
			//Event iterator
			eventIterator = eventSet.eventIterator();

			while (eventIterator.hasNext()) {
				nextEvent = eventIterator.nextEvent();

				handleEvent(nextEvent); // HANDLE CURRENT EVENT
			}
		} catch (Exception exc) {
			System.out.println("\nEventset-iteration failed!");
			exc.printStackTrace();
		} finally {
			// resume the threads suspended by this event set
			eventSet.resume();
		}
	}

	/***
	 * This method handles the set of events that are occurring during runtime
	 * of the debugged program plus the events it receives
	 * 
	 * @param _event
	 */
	private void handleEvent(Event _event) {

		// Any event type not listed throws an Error.
		if (_event instanceof VMStartEvent) handleJVMStartEvent((VMStartEvent) _event);
		else if (_event instanceof VMDeathEvent) handleJVMDeathEvent((VMDeathEvent) _event);
		else if (_event instanceof VMDisconnectEvent) handleJVMDisconnectEvent((VMDisconnectEvent) _event);
		else if (_event instanceof ClassPrepareEvent) handleClassPrepareEvent((ClassPrepareEvent) _event);
		else if (_event instanceof BreakpointEvent) handleBreakpointEvent((BreakpointEvent) _event);
		else if (_event instanceof StepEvent) handleStepEvent((StepEvent) _event);
		else throw new Error("Unexpected event type");
	}

	private void handleJVMStartEvent(VMStartEvent event) {
		System.out.println("\nJVM starts");
	}

	private void handleJVMDeathEvent(VMDeathEvent event) {
		DebugStarter.jvmIsConnected = false;
		System.out.println("\nJVM has died");
	}

	private void handleJVMDisconnectEvent(VMDisconnectEvent event) {
		DebugStarter.jvmIsConnected = false;
		System.out.println("\nJVM has been disconnected");
	}

	private void handleClassPrepareEvent(ClassPrepareEvent event) {
		System.out.println("\nCLASSPREPAREEVENT HAS OCCURRED");
		// Each prepared class is recorded so deleteBreakPointRequest can find it by name later.
		// Initial breakpoints are set right away, because a class's line locations exist only once
		// it is prepared.
		DebugStarter.jvmReferenceTypes.add(event.referenceType());

		JVMRequestManager.setInitialBreakPointRequests(event.referenceType());

		System.out.println("Class prepared: " + event.referenceType().name());

		try {
			System.out.println("Possible Breakpoint-Lines in class: " + event.referenceType().name());
			// Listed for logging only. Missing line information or a disconnect is ignored.
			List<Location> locations = event.referenceType().allLineLocations();
			for(Location loc : locations){
				if(loc.lineNumber() == 399){
					System.out.println("prp");
				}
				System.out.println("Line: " + loc.lineNumber());
			}
		} catch (AbsentInformationException | VMDisconnectedException absentInfoOrDisconnectException) {
		}

	}

	private void handleBreakpointEvent(BreakpointEvent event) {
		System.out.println("\nBREAKPOINTEVENT HAS OCCURRED");
		

		// This extra suspend raises the thread's suspend count, so it stays stopped after
		// iterateEventSet resumes the set.
		event.thread().suspend();
		
		// All pending step requests are removed, because JDI allows only one step request per
		// thread and the next step command creates a new one. This happens before Monitor's
		// update sends the statusInfo, so a step command answering it is not ignored.
		List<StepRequest> stepRequestList = JVMRequestManager.eventRequestManager.stepRequests();
		JVMRequestManager.eventRequestManager.deleteEventRequests(stepRequestList);
		
		Monitor.__getInstance().update(event.thread());
		
		try {
			// split takes a regex, so the dot is escaped. "Main.java" yields ["Main"].
			String[] sourceName = event.location().sourceName().split("\\.java");
			Highlight.__getInstance().setDestination(sourceName[0], event.location().lineNumber());
		} catch (AbsentInformationException absentNameInfo) {
			absentNameInfo.printStackTrace();
		} 
	}

	private void handleStepEvent(StepEvent event) {
		System.out.println("\nSTEP EVENT HAS OCCURED ON LINE: " + event.location().lineNumber());
		System.out.println("Is at setted breakpoint: " + event.thread().isAtBreakpoint());
		// The thread is suspended only when it is not at a breakpoint. At a breakpoint, the
		// breakpoint event in the same set already suspends it.
		if(!event.thread().isAtBreakpoint()){
			System.out.println("Current thread suspended");
			event.thread().suspend();
		}
			
		// Removed after firing, and before the statusInfo is sent, so the next step on this thread
		// can create a new request.
		JVMRequestManager.eventRequestManager.deleteEventRequest(event.request());

		Monitor.__getInstance().update(event.thread());

		try {
			String[] sourceName = event.location().sourceName().split("\\.java");
			Highlight.__getInstance().setDestination(sourceName[0], event.location().lineNumber());
		} catch (AbsentInformationException absentNameInfo) {
			// A negative line number means no line information, as in native code. The thread
			// steps out and resumes until it reaches code with line numbers.
			if ( event.location().lineNumber() < 0) {
				JVMRequestManager.setStepOutRequest(event.thread());
				event.thread().resume();
			} else if(event.location().lineNumber() < 0
					&& Monitor.__getInstance().getCurrentStackFrameSpecification().equals("Thread.exit()")) {
				event.thread().resume();
			}
		}
	}
}
