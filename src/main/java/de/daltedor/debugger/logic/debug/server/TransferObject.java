/*
 * Carries every message in both directions. Getters expose values read from client messages, and
 * setters fill the reply fields before serialization. command is the only field with both a getter
 * and a setter; value is set for errors and also has a getter, and fields absent from a message
 * stay null.
 */
package de.daltedor.debugger.logic.debug.server;

import de.daltedor.debugger.model.StackFrameSpecification;
import de.daltedor.debugger.model.Variable;

public class TransferObject {
	
	//recieve
	private String command;
	private String sourcePath;
	private String classPath;
	private String[] javaFiles;
	private String packageName;
	private String className;
	/**
	 * Kept as a String; handleBreakPoint converts it with Integer.parseInt.
	 */
	private String lineNumber;
	private String parentVariableHashCode;
	private String parentVariableName;
	private String parentVariableValue;
	private String variableToChangeType;
	private String variableToChangeName;
	private String newValue;
	//send
	private StackFrameSpecification[] callStack;
	private Variable[] staticVariables;
	private Variable[] instanceVariables;
	private Variable[] localeVariables;
	/**
	 * Holds BreakPoint instances, which the registered BreakPointSerializer writes.
	 */
	private Object[] breakPoints;
	private String value;
	/**
	 * Boxed, so the field stays null, and is left out of the JSON, until setExitCode is called.
	 */
	private Integer exitCode;
	
	//recieve
	public String getCommand() {
		return command;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public String getClassPath() {
		return classPath;
	}
	public String[] getJavaFiles() {
		return javaFiles;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getClassName() {
		return className;
	}
	public String getLineNumber() {
		return lineNumber;
	}
	public String getParentVariableHashCode() {
		return parentVariableHashCode;
	}
	public String getParentVariableName() {
		return parentVariableName;
	}
	public String getParentVariableValue() {
		return parentVariableValue;
	}
	public String getVariableToChangeType() {
		return variableToChangeType;
	}
	public String getVariableToChangeName() {
		return variableToChangeName;
	}
	public String getNewValue() {
		return newValue;
	}
	public String getValue() {
		return value;
	}
	//send
	public void setCommand(String _command){
		command = _command;
	}

	public void setCallStack(StackFrameSpecification[] _callStack){
		callStack = _callStack;
	}
	public void setStaticVariables(Variable[] _variables){
		staticVariables = _variables;
	}
	public void setInstanceVariables(Variable[] _variables){
		instanceVariables = _variables;
	}
	public void setLocaleVariables(Variable[] _variables){
		localeVariables = _variables;
	}
	public void setBreakPoints(Object[] _breakPoints){
		breakPoints = _breakPoints;
	}
	public void setValue(String _value){
		value = _value;
	}
	public void setExitCode(int _exitCode){
		exitCode = _exitCode;
	}
}
