/*
 * Starts two daemon reader threads per process, one on standard output and one on standard error,
 * and each prints every line it reads to the console. The overload that takes a DebugServerService
 * also forwards each line to that service as an "output" TransferObject. It also gives the service
 * a writer on the process's standard input.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.logic.debug.server.DebugServerService;
import de.daltedor.debugger.logic.debug.server.TransferObject;

public class ProcessStreamDiverter {

	public static void redirectProcessStreams(Process _process){
		// The two-argument constructor also wraps the process's standard input in a PrintWriter,
		// which this overload never uses.
		ProcessStreamReaderThread streamReaderThread = new ProcessStreamReaderThread(_process.getInputStream(), _process.getOutputStream()){
			@Override
			public void OnRead(String _input) {
				System.out.println(_input);
			}
		};
		streamReaderThread.start();

		ProcessStreamReaderThread errorStreamReaderThread = new ProcessStreamReaderThread(_process.getErrorStream()){
			@Override
			public void OnRead(String _input) {
				System.out.println(_input);
			}
		};
		errorStreamReaderThread.start();
	}

	public static void redirectProcessStreams(Process _process, final DebugServerService _serverService){
		// Both reader threads share this one object. Each OnRead call overwrites its value and
		// sends it while holding the object's lock, so the other thread cannot change it between.
		final TransferObject transferObject = new TransferObject();
		// The command is set once here, and each read only replaces the value.
		transferObject.setCommand("output");

		ProcessStreamReaderThread streamReaderThread = new ProcessStreamReaderThread(_process.getInputStream(), _process.getOutputStream()){
			@Override
			public void OnRead(String _input) {
				System.out.println(_input);
				synchronized (transferObject) {
					transferObject.setValue(_input);
					_serverService.sendResponse(transferObject);
				}
			}
		};
		_serverService.setOutputStreamPrintWriter(streamReaderThread.getOutputStreamPrintWriter());
		streamReaderThread.start();

		ProcessStreamReaderThread errorStreamReaderThread = new ProcessStreamReaderThread(_process.getErrorStream()){
			@Override
			public void OnRead(String _input) {
				System.out.println(_input);
				synchronized (transferObject) {
					transferObject.setValue(_input);
					_serverService.sendResponse(transferObject);
				}
			}
		};
		errorStreamReaderThread.start();
	}
}
