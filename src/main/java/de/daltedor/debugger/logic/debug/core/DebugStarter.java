/*
 * Prepares a launched target VM for debugging: it marks the session connected, finds the target's
 * main thread, installs the class prepare request and starts the thread that handles the VM's
 * events. The constructor must run before startDebugging, because the event handler loops only
 * while jvmIsConnected is true and adds prepared classes to jvmReferenceTypes.
 */
package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.event.EventQueue;

import de.daltedor.debugger.logic.Logger;
import de.daltedor.debugger.model.Monitor;

import java.util.ArrayList;
import java.util.List;

public class DebugStarter {

	public static Boolean jvmIsConnected = false;
	public static List<ReferenceType> jvmReferenceTypes;
	public static ThreadReference jvmMainThreadReference;
		

	public DebugStarter() {
		super();
		jvmIsConnected = true;
		jvmReferenceTypes = new ArrayList<ReferenceType>();
	}
	
	private void getJvmMainThreadReference() {
		List<ThreadReference> jvmThreads = JVMConnector.Jvm.allThreads();

		System.out.println("\nJVM-Threads:");
		for (ThreadReference threadReference : jvmThreads) {
			System.out.println(threadReference.name());
			// If no thread is named "main" the field keeps its earlier value, and if several are,
			// the last one wins.
			if ("main".equals(threadReference.name())) {
				jvmMainThreadReference = threadReference;
			}
		}
	}
	
	public void startDebugging(){
		Monitor.__getInstance().clear();
		getJvmMainThreadReference();
		// The request manager must be stored before setClassPrepareRequest, which creates its
		// request through it.
		JVMRequestManager.setEventRequestManager(JVMConnector.Jvm.eventRequestManager());
		JVMRequestManager.setClassPrepareRequest();

		EventQueue eventqueue = JVMConnector.Jvm.eventQueue();
		new JVMEventHandlerThread(eventqueue).start();

		System.out.println("\nStart debugging");
		Logger.log("\nStart debugging");
	}
}
