/*
 * Launches the program to debug in a new target VM through the JDI command-line launching
 * connector and keeps the resulting VirtualMachine in the static Jvm field, which the rest of the
 * debugger reads. connectToJVM first shuts down any VM from an earlier session, then picks the
 * connector, fills in its main class and class path, and launches. terminateJVMProcess can be
 * called at any time, including before any launch.
 */
package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.connect.VMStartException;

import de.daltedor.debugger.logic.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class JVMConnector {

	public static VirtualMachine Jvm;
	private static VirtualMachineManager jvmManager;
	private static LaunchingConnector launchingConnector;
	private static Map<String, Connector.Argument> connectorArguments;

	public static void terminateJVMProcess() {
		try {
			Jvm.exit(0);
			System.out.println("\nJVMConnector: Terminated running JVM!");
		} catch (NullPointerException | VMDisconnectedException jvmNotCreatedOrFetchExceptionthrownDuringExit) {
		}
	}

	private static LaunchingConnector getLaunchingConnector() {
		LaunchingConnector chosenConnector = null;
		jvmManager = Bootstrap.virtualMachineManager();
		System.out.println("\nPossible JVMConnectors: ");
		for (Connector connector : jvmManager.allConnectors()) {
			System.out.print(connector.name());
			// If no connector has this name, null is returned, and if several do, the last one is
			// kept.
			if ("com.sun.jdi.CommandLineLaunch".equals(connector.name())) {
				System.out.print(" [x]");
				chosenConnector = (LaunchingConnector) connector;
			}
			System.out.println();
		}
		System.out.println("----- [0]: " + jvmManager.launchingConnectors().get(0).toString());
		return chosenConnector;
	}

	private static void setConnectorArguments(String _sourcePath, String _classPath, String _mainClassName) {
		System.out.println("----- connectorArguments.get(\"main\"):" + connectorArguments.get("main").toString());
		connectorArguments.get("main").setValue(_mainClassName);
		// set options
		System.out.println("----- connectorArguments.get(\"options\"):" + connectorArguments.get("options").toString());
		// The class path and source path are joined with the platform separator and quoted, e.g.
		// classPath "lib" and sourcePath "out" on Linux give -cp "lib:out".
		connectorArguments.get("options").setValue("-cp \"" + _classPath + File.pathSeparator + _sourcePath + "\"");
		System.out.println("\nLaunchingConnector-arguments: " + connectorArguments);
	}

	public static boolean connectToJVM(String _sourcePath, String _classPath, String _mainClassName) throws IOException,
	IllegalConnectorArgumentsException, VMStartException {
		boolean successfullyConnected = false;
		terminateJVMProcess();

		launchingConnector = getLaunchingConnector();

		// setConnectorArguments reads this map, so it must be assigned before that call.
		connectorArguments = launchingConnector.defaultArguments();

		System.out.println("----- JVMConnector.connectorArguments: " + connectorArguments);
		System.out.println("----- _sourcePath: " + _sourcePath);
		System.out.println("----- _classPath: " + _classPath);
		System.out.println("----- _mainClassName: " + _mainClassName);

		setConnectorArguments(_sourcePath, _classPath, _mainClassName);
		System.out.println("----- arguments set");

		// Failures to start the VM come back as the declared exceptions, which propagate to the
		// caller.
		Jvm = launchingConnector.launch(connectorArguments);

		System.out.println("----- JVMConnector.Jvm: " + Jvm.toString());

		if (Jvm != null) {
			successfullyConnected = true;
			System.out.println("JVMConnector: Connected to the program to debug successfully");
			Logger.log("JVMConnector: Connected to the program to debug successfully");
		} else {
			System.out.println("JVMConnector: Connection to the program to debug FAILED!");
			Logger.log("JVMConnector: Connection to the program to debug FAILED!");
		}
		return successfullyConnected;
	}
}
