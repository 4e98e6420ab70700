/*
 * Serves one WebSocket client of a debugger: it loads a project's source files and breakpoints,
 * compiles them, runs or debugs the main class as a separate process, and relays stepping,
 * breakpoint, value-change and console-input commands. Every reply is a TransferObject turned into
 * JSON by the Gson instance built in init, which registers custom serializers for stack frames,
 * variables and breakpoints. init must be called before anything is sent, because client and gson
 * stay null until then. Run and debug both compile first and start their worker thread only when
 * compilation succeeded; that thread later reports the program's end as "terminated" with exit
 * code 0 or 1. Debuggee state is shared through static fields of DebugStarter, JVMConnector and
 * JVMRequestManager and through the Monitor, BreakPoints and JavaFiles singletons, and every
 * Monitor notification pushes a fresh "statusInfo" message.
 */
package de.daltedor.debugger.logic.debug.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.VMStartException;
import com.sun.jdi.request.StepRequest;

import de.daltedor.debugger.logic.BreakPointFileReader;
import de.daltedor.debugger.logic.BreakPointFileWriterThread;
import de.daltedor.debugger.logic.JavaFileSourceCodeManager;
import de.daltedor.debugger.logic.JavaFileWriterThread;
import de.daltedor.debugger.logic.Logger;
import de.daltedor.debugger.logic.ProcessStarter;
import de.daltedor.debugger.logic.ProcessStreamDiverter;
import de.daltedor.debugger.logic.debug.core.DebugStarter;
import de.daltedor.debugger.logic.debug.core.JVMConnector;
import de.daltedor.debugger.logic.debug.core.JVMRequestManager;
import de.daltedor.debugger.logic.debug.core.JVMValueChanger;
import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;
import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Settings;
import de.daltedor.debugger.model.StackFrameSpecification;
import de.daltedor.debugger.model.Variable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.java_websocket.WebSocket;

public class DebugServerService implements Observer{

	/**
	 * Sent when a process exits with value 0, and compared directly against Process.exitValue.
	 */
	private final int SUCCESSFUL = 0;

	/**
	 * Sent for any nonzero exit value.
	 */
	private final int ABORTED = 1;

	/**
	 * Only destination of sendResponse.
	 */
	private WebSocket client;

	/**
	 * input writes to this writer and ignores client text while it is null.
	 */
	private PrintWriter outputStreamPrintWriter;

	private GsonBuilder gsonBuilder;

	private Gson gson;

	/**
	 * Stores the socket, subscribes to Monitor so that every Monitor change calls update, and
	 * builds gson with the three custom serializers. Pretty printing spreads each message over
	 * several lines. With HTML escaping off, characters such as < and > in paths and values go out
	 * unescaped.
	 */
	public void init(WebSocket _client){
		client = _client;
		Monitor.__getInstance().addObserver(this);
		gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(StackFrameSpecification.class, new StackFrameSpecificationSerializer());
		gsonBuilder.registerTypeAdapter(Variable.class, new VariableSerializer());
		gsonBuilder.registerTypeAdapter(BreakPoint.class, new BreakPointSerializer());
		gsonBuilder.setPrettyPrinting();
		gsonBuilder.disableHtmlEscaping();
		gson = gsonBuilder.create();
	}

	/**
	 * The data argument is ignored; every notification resends the complete status.
	 */
	@Override
	public void update(Observable observable, Object data){
		sendStatusInfo();
	}

	/**
	 * Gives the anonymous Thread subclasses below the outer instance, since inside them `this` is
	 * the thread.
	 */
	private DebugServerService getInstance(){
		return this;
	}

	public void setOutputStreamPrintWriter(PrintWriter _outputStreamPrintWriter) {
		outputStreamPrintWriter = _outputStreamPrintWriter;
	}

	/**
	 * Gson leaves null fields out by default, so each message carries only the fields its sender
	 * set.
	 */
	public void sendResponse(TransferObject _transferObject){
		client.send(gson.toJson(_transferObject));
	}

	/**
	 * Stops both the plain run process and the debuggee JVM and clears the connected flag, so that
	 * later resume or step calls do nothing.
	 */
	private void destroyAllProcesses(){
		ProcessStarter.destroyAliveProcess();
		DebugStarter.jvmIsConnected = false;
		JVMConnector.terminateJVMProcess();
	}

	// With a path that is not a directory, only the errors are sent and the loaded project stays.
	private boolean prepareJavaDebugger(String _sourcePath, String _classPath){
		String sourcePath = _sourcePath;
		String classPath = _classPath;
		// One object is reused, so when both paths are bad two messages go out, each with its own
		// text.
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("error");
		boolean sourcePathIsDirectory = new File(sourcePath).isDirectory();
		boolean classPathIsDirectory = new File(classPath).isDirectory();
		if (!sourcePathIsDirectory) {
			transferObject.setValue("Setting SourcePath "+sourcePath+" is not a directory!");
			sendResponse(transferObject);
		}
		if (!classPathIsDirectory) {
			transferObject.setValue("Setting CLASSPATH "+classPath+" is not a directory!");
			sendResponse(transferObject);
		}
		// Both checks run before returning, so the client hears about both bad paths at once.
		if (!sourcePathIsDirectory || !classPathIsDirectory) {
			return false;
		}
		// Settings are overwritten and all earlier state (processes, breakpoints, breakpoint
		// requests, loaded files) is discarded only after both paths proved to be directories.
		Settings.SourcePath = sourcePath;
		Settings.ClassPath = classPath;
		destroyAllProcesses();
		BreakPoints.__getInstance().clear();
		JVMRequestManager.deleteAllBreakPointRequests();
		JavaFiles.__getInstance().clear();
		return true;
	}
	
	/**
	 * Returns false only for invalid paths. Empty entries are skipped. A file that fails to read
	 * sends an "error" message and the loop moves on to the next file, so a partly loaded project
	 * still returns true.
	 */
	protected boolean newProject(String _sourcePath, String _classPath, String[] _javaFiles){
		TransferObject transferObject = new TransferObject();
		File file = null;
		if (!prepareJavaDebugger(_sourcePath, _classPath)) {
			return false;
		}
		for(int i = 0; i < _javaFiles.length; i++){
			if (!_javaFiles[i].equals("")) {	
				try {
					file = new File(_javaFiles[i]);
					// Splitting "Foo.java" on the escaped ".java" leaves "Foo" at index 0, which
					// becomes the key in the created-files map.
					String[] className = file.getName().split("\\.java");
					// The bytes are decoded with the platform default charset.
					String sourceCode = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
					String packageName = JavaFileSourceCodeManager.getPackage(sourceCode);
					JavaFile newJavaFileTab = new JavaFile(className[0]);
					newJavaFileTab.setPackage(packageName);
					newJavaFileTab.setSourceCode(sourceCode);
					JavaFiles.__getInstance().putIntoCreatedJavaFilesHashMap(className[0], newJavaFileTab);
					// Splitting the absolute path on the file name leaves the directory with its
					// trailing separator, e.g. "/p/src/Foo.java" gives "/p/src/", which is where
					// the breakpoint file for this class is read.
					String[] absoluteDirectoryPath = file.getAbsolutePath().split(file.getName());
					BreakPointFileReader.readBreakPointFile(absoluteDirectoryPath[0], packageName, className[0]);
					Logger.log(file.getAbsolutePath()+".java successfully opened.");
				} catch (IOException e) {
					Logger.log("ERROR: Opening "+file.getAbsolutePath()+".java FAILED!");
					Logger.log(e);
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					// The stack trace is flattened into one line by turning line breaks and tabs
					// into spaces.
					String errorValue = sw.toString().replaceAll("[\\r\\n\\t]", " ");
					transferObject.setCommand("error");
					transferObject.setValue(errorValue);
					sendResponse(transferObject);
				}
			}
		}
		System.out.println(JavaFiles.getExistingJavaFilesString());
		return true;
	}

	/**
	 * Kills running processes, creates the package directories, writes the sources and the
	 * breakpoint files, then compiles, always in that order. Only on success are the created files
	 * copied into the compiled map. A "compile" message with exit code 0 or 1 is always sent, and
	 * the boolean lets run and debug decide whether to start.
	 */
	protected boolean compile() {
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("compile");
		boolean successfullyCompiled = false;
		destroyAllProcesses();
		JavaFileSourceCodeManager.createPackages(Settings.SourcePath);
		new JavaFileWriterThread(Settings.SourcePath).writeJavaFiles();
		new BreakPointFileWriterThread(Settings.SourcePath).writeBreakPointFiles();
		successfullyCompiled = ProcessStarter.compileCreatedJavaFiles(Settings.SourcePath, Settings.ClassPath, this);
		if (successfullyCompiled) {
			JavaFiles.__getInstance().getCompiledJavaFilesHashMap().putAll(JavaFiles.__getInstance().getCreatedJavaFilesHashMap());
		}
		transferObject.setExitCode(successfullyCompiled ? SUCCESSFUL : ABORTED);
		sendResponse(transferObject);
		System.out.println(JavaFiles.getExistingJavaFilesString());
		return successfullyCompiled;
	}

	/**
	 * Runs "java <main>" on its own thread so the caller returns at once. The CLASSPATH
	 * environment entry joins source and class path with the platform separator, e.g. "/src:/bin"
	 * on Unix.
	 */
	private void startExecuting(String _sourcePath, String _classPath, String _mainClassName){
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("terminated");
		final String[] commands = { "java", _mainClassName };
		final String[] environments = { "CLASSPATH=" + _sourcePath + File.pathSeparator + _classPath };
		Thread programExecutionThread = new Thread(){

			@Override
			public void run(){
				try {
					Process process = ProcessStarter.executeProcess(commands, environments);
					// Streams are redirected before waitFor, which blocks this thread until the
					// program ends.
					ProcessStreamDiverter.redirectProcessStreams(process, getInstance());
					process.waitFor();
					if (process.exitValue() == SUCCESSFUL) {
						Logger.log("Executing main class " + _mainClassName + " exited successfully");
						transferObject.setExitCode(SUCCESSFUL);
						sendResponse(transferObject);
					} else {
						Logger.log("Executing main class " + _mainClassName + " aborted");
						transferObject.setExitCode(ABORTED);
						sendResponse(transferObject);
					}
				} catch (Exception e) {
					Logger.log("Executing main class " + _mainClassName + " FAILED!");
					Logger.log(e);
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					String errorValue = sw.toString().replaceAll("[\\r\\n\\t]", " ");
					transferObject.setCommand("error");
					transferObject.setValue(errorValue);
					sendResponse(transferObject);
				}				
			}
			
		};
		programExecutionThread.start();
	}

	/**
	 * A non-empty package is prefixed to form the qualified name, e.g. "app" and "Main" give
	 * "app.Main". Nothing starts if compilation fails.
	 */
	protected void run(String _packageName, String _mainClassName) {
		if (!_packageName.equals("")) {
			_mainClassName = _packageName+"."+_mainClassName;
		}
		if(this.compile()) {
			startExecuting(Settings.SourcePath, Settings.ClassPath, _mainClassName);
		}
	}

	/**
	 * Works on a new thread. If connectToJVM returns false, nothing at all is sent. Otherwise the
	 * debuggee's streams are relayed, DebugStarter takes over event handling, and the thread waits
	 * for the process to end before reporting its exit code.
	 */
	public void startDebugging(String _mainClassName){
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("terminated");
		Thread debuggingThread = new Thread() {

			@Override
			public void run(){
				try {
					if (JVMConnector.connectToJVM(Settings.SourcePath, Settings.ClassPath, _mainClassName)) {
						ProcessStreamDiverter.redirectProcessStreams(JVMConnector.Jvm.process(), getInstance());
						DebugStarter debugStarter = new DebugStarter();
						debugStarter.startDebugging();
						JVMConnector.Jvm.process().waitFor();
						if (JVMConnector.Jvm.process().exitValue() == SUCCESSFUL) {
							Logger.log("Program-Debugging exited successfully");
							transferObject.setExitCode(SUCCESSFUL);
							sendResponse(transferObject);
						} else {
							Logger.log("Program-Debugging has been aborted");
							transferObject.setExitCode(ABORTED);
							sendResponse(transferObject);
						}
					}
				} catch (IOException | IllegalConnectorArgumentsException | VMStartException | InterruptedException e) {
					Logger.log("Program-Debugging FAILED");
					Logger.log(e);
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					String errorValue = sw.toString().replaceAll("[\\r\\n\\t]", " ");
					transferObject.setCommand("error");
					transferObject.setValue(errorValue);
					sendResponse(transferObject);
				}
			}
		};
		debuggingThread.start();	
	}


	protected void debug(String _packageName, String _mainClassName) {
		if (!_packageName.equals("")) {
			_mainClassName = _packageName+"."+_mainClassName;
		}
		if(this.compile()) {
			this.startDebugging(_mainClassName);
		}
	}

	/**
	 * Ignored when no JVM is connected.
	 */
	protected void resume() {
		if (DebugStarter.jvmIsConnected) {
			DebugStarter.jvmMainThreadReference.resume();
		}
	}

	/**
	 * The plain run process is always destroyed. When a debuggee is connected, its breakpoints are
	 * deleted and its main thread is resumed before the process is terminated, and then the
	 * Monitor is cleared.
	 */
	protected void terminate() {
		ProcessStarter.destroyAliveProcess();
		if (DebugStarter.jvmIsConnected) {
			JVMRequestManager.eventRequestManager.deleteAllBreakpoints();
			DebugStarter.jvmMainThreadReference.resume();
			JVMConnector.terminateJVMProcess();
			Monitor.__getInstance().clear();
		}
	}

	/**
	 * A request is created only while no step request is pending, so step commands sent before the
	 * previous step finishes are dropped. An unknown id creates no request, yet the main thread is
	 * still resumed.
	 */
	private void doDebugStep(String _stepId) {
		if (DebugStarter.jvmIsConnected) {
			List<StepRequest> stepRequestList = JVMRequestManager.eventRequestManager.stepRequests();
			if (stepRequestList.isEmpty()) {
				switch (_stepId) {
					case "into":
						JVMRequestManager.setStepIntoRequest(DebugStarter.jvmMainThreadReference);
						break;
					case "over":
						JVMRequestManager.setStepOverRequest(DebugStarter.jvmMainThreadReference);	
						break;
					case "out":
						JVMRequestManager.setStepOutRequest(DebugStarter.jvmMainThreadReference);
						break;
				}
				DebugStarter.jvmMainThreadReference.resume();
			}
		}
	}
	
	protected void stepInto() {
		doDebugStep("into");
	}

	protected void stepOver() {
		doDebugStep("over");
	}

	protected void stepOut() {
		doDebugStep("out");
	}

	/**
	 * Clears both the model and the JVM requests and sends no reply.
	 */
	protected void removeAllBreakpoints(){
		BreakPoints.__getInstance().removeAllBreakPoints();
		JVMRequestManager.deleteAllBreakPointRequests();
	}

	/**
	 * Snapshots the four Monitor lists as arrays. Each list is fetched twice, once for its
	 * elements and once for its size.
	 */
	protected void sendStatusInfo(){
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("statusInfo");

		StackFrameSpecification[] callStack = Monitor.__getInstance().getStackFrameSpecificationList()
				.toArray(new StackFrameSpecification[Monitor.__getInstance().getStackFrameSpecificationList().size()]);
		Variable[] staticVariables = Monitor.__getInstance().getStackFrameStaticVariableList()
				.toArray(new Variable[Monitor.__getInstance().getStackFrameStaticVariableList().size()]);
		Variable[] instanceVariables = Monitor.__getInstance().getStackFrameInstanceVariableList()
				.toArray(new Variable[Monitor.__getInstance().getStackFrameInstanceVariableList().size()]);
		Variable[] localeVariables = Monitor.__getInstance().getStackFrameLocalVariableList()
				.toArray(new Variable[Monitor.__getInstance().getStackFrameLocalVariableList().size()]);

		transferObject.setCallStack(callStack);
		transferObject.setStaticVariables(staticVariables);
		transferObject.setInstanceVariables(instanceVariables);
		transferObject.setLocaleVariables(localeVariables);

		sendResponse(transferObject);
	}

	/**
	 * The status string picks the action: deleted removes the breakpoint, disabled toggles it in
	 * the model, and both drop the JVM request. Enabled adds it and, while a JVM is connected,
	 * sets a request in each loaded type whose name equals the qualified class name, e.g.
	 * "app.Main". Any other status changes nothing, but the list is still broadcast. A non-numeric
	 * line number makes Integer.parseInt throw.
	 */
	protected void handleBreakPoint(String _breakPointStatus, String _breakPointPackage, String _breakPointClassName, String _breakPointLineNumber){
		BreakPoint breakPoint = new BreakPoint(_breakPointPackage, _breakPointClassName, _breakPointStatus, Integer.parseInt(_breakPointLineNumber));
		if (breakPoint.getStatus().equals("deleted_BreakPoint")) {
			BreakPoints.__getInstance().removeBreakPoint(breakPoint);
			JVMRequestManager.deleteBreakPointRequest(breakPoint);
		} else if (breakPoint.getStatus().equals("enabled_BreakPoint")) {
			BreakPoints.__getInstance().addBreakPoint(breakPoint);
			String sourceName = breakPoint.getClassName();
			if (!breakPoint.getPackage().equals("")) {
				sourceName = breakPoint.getPackage()+"."+sourceName;
			}
			if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected) {
				for (ReferenceType refType : DebugStarter.jvmReferenceTypes) {
					if (refType.name().equals(sourceName)) {
						JVMRequestManager.setBreakPointRequest(JVMRequestManager.detectBreakpointLocation(breakPoint.getLine(), refType));
					}
				}
			}
		} else if (breakPoint.getStatus().equals("disabled_BreakPoint")) {
			BreakPoints.__getInstance().switchBreakPointStatus(breakPoint);
			JVMRequestManager.deleteBreakPointRequest(breakPoint);
		}
		sendBreakPointStatusInfo();
	}

	/**
	 * The value has NUL characters and double quotes removed, e.g. "\"hi\"" becomes hi. valueList
	 * goes through the context, so it is serialized with the registered adapters.
	 */
	class VariableSerializer implements JsonSerializer<Variable> {

		@Override
		public JsonElement serialize(Variable _variable, Type typeOfSrc, JsonSerializationContext context)
		{
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("hashCode", _variable.getHashCode());
			jsonObject.addProperty("type", _variable.getType());
			jsonObject.addProperty("name", _variable.getName());
			jsonObject.addProperty("value", _variable.getValueString());
			jsonObject.addProperty("value", jsonObject.get("value").getAsString().replace("\0", ""));
			jsonObject.addProperty("value", jsonObject.get("value").getAsString().replace("\"", ""));
			JsonElement jsonElementVariableValueList = context.serialize(_variable.getValueList());
			jsonObject.add("valueList", jsonElementVariableValueList);
			return jsonObject;
		}
	}

	/**
	 * Only these four fields reach the client.
	 */
	class StackFrameSpecificationSerializer implements JsonSerializer<StackFrameSpecification> {

		@Override
		public JsonElement serialize(StackFrameSpecification _stackFrameSpecification, Type typeOfSrc, JsonSerializationContext context)
		{
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("className",  _stackFrameSpecification.getClassName());
			jsonObject.addProperty("methodName", _stackFrameSpecification.getMethodName());
			jsonObject.addProperty("argumentTypeNames", _stackFrameSpecification.getArgumentTypeNames());
			jsonObject.addProperty("lineNumber", _stackFrameSpecification.getLineNumber());
			return jsonObject;
		}
	}

	/**
	 * Emits package, class, status and line for each breakpoint in the list.
	 */
	class BreakPointSerializer implements JsonSerializer<BreakPoint> {

		@Override
		public JsonElement serialize(BreakPoint _breakPoint, Type typeOfSrc, JsonSerializationContext context)
		{
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("packageName",  _breakPoint.getPackage());
			jsonObject.addProperty("className", _breakPoint.getClassName());
			jsonObject.addProperty("status", _breakPoint.getStatus());
			jsonObject.addProperty("lineNumber", _breakPoint.getLine());
			return jsonObject;
		}
	}

	/**
	 * Flattens the per-file breakpoint lists into one array, in the map's iteration order.
	 */
	protected void sendBreakPointStatusInfo(){
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("breakPointStatusInfo");
		List<Object> breakPointList = new ArrayList<Object>();
		for (Map.Entry<String, List<BreakPoint>> entry : BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().entrySet()){
			   List<BreakPoint> bptList = entry.getValue();
			   for(BreakPoint breakPoint: bptList) {
				   breakPointList.add(breakPoint);
			   }
			}
		Object[] breakPoints = breakPointList.toArray(new Object[breakPointList.size()]);
		transferObject.setBreakPoints(breakPoints);
		sendResponse(transferObject);
	}

	/**
	 * Does nothing unless a JVM is connected and its types are known. A type mismatch sends a
	 * specific "does not match data type" error, and the other listed exceptions send a generic
	 * failure. Success sends no reply.
	 */
	protected void changeValue(String _parentVariableHashCode, String _parentVariableName, String _parentVariableValue,
			String _variableToChangeType, String _variableToChangeName, String _newValue) {
		TransferObject transferObject = new TransferObject();
		try {
			if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected)
				JVMValueChanger.changeValue(_parentVariableHashCode, _parentVariableName, _parentVariableValue, _variableToChangeType, _variableToChangeName, _newValue);
		} catch (ClassCastException | InvalidTypeException e1) {
			Logger.log("Entered value for variable "+_variableToChangeType+" "+_variableToChangeName+" does not match data type!");
			Logger.log(e1);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e1.printStackTrace(pw);
			String errorValue = sw.toString().replaceAll("[\\r\\n\\t]", " ");
			transferObject.setCommand("error");
			transferObject.setValue("Entered value for variable "+_variableToChangeType+" "+_variableToChangeName+" does not match data type!"+errorValue);
			sendResponse(transferObject);
		} catch (IllegalArgumentException | IncompatibleThreadStateException | ClassNotLoadedException | AbsentInformationException e2) {
			Logger.log(e2);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e2.printStackTrace(pw);
			String errorValue = sw.toString().replaceAll("[\\r\\n\\t]", " ");
			transferObject.setCommand("error");
			transferObject.setValue("Chaning Variable "+_variableToChangeType+" "+_variableToChangeName+" FAILED! "+errorValue);
			sendResponse(transferObject);
		}
	}

	/**
	 * Each line is flushed at once so the text is not held in the buffer.
	 */
	public void input(String _input) {
		if(outputStreamPrintWriter != null) {
			System.out.println("\nClient input value: "+_input);
			outputStreamPrintWriter.println(_input);
			outputStreamPrintWriter.flush();
		}
	}
}
