/*
 * Holds one stack frame's location as plain values: the simple class name, method name,
 * comma-joined argument type names and line number. Monitor builds one per frame, and it compares
 * class, method and argument names to decide whether the top frame changed.
 */
package de.daltedor.debugger.model;

/**
 * Functional description: Data class for a stack frame specification including specific information about the stack frame.
 */
public class StackFrameSpecification {
	private String className;
	private String methodName;
	private String argumentTypeNames;
	private int lineNumber;
	
	public StackFrameSpecification(){
		
	}
	
	public StackFrameSpecification(String _className, String _methodName, String _argumentTypeNames, int _lineNumber){
		className = _className;
		methodName = _methodName;
		argumentTypeNames = _argumentTypeNames;
		lineNumber = _lineNumber; 
	}
	
	public String getClassName(){ return className; }
	public String getMethodName(){ return methodName; }
	public String getArgumentTypeNames(){ return argumentTypeNames; }
	public int getLineNumber(){ return lineNumber; }
	
	public void setClassName(String _className){ className = _className; }
	public void setMethodName(String _method){ methodName = _method; }
	public void setArgumentTypeNames(String _argumentTypeNames){ argumentTypeNames = _argumentTypeNames; }
	public void setLineNumber(int _lineNumber){ lineNumber = _lineNumber; }
}
