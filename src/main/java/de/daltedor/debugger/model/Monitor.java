/*
 * Builds and holds a snapshot of a suspended debuggee thread, read through the Java Debug
 * Interface. update records every frame of the thread's stack as a StackFrameSpecification,
 * expands the variables visible in the top frame into trees of Variable objects, and then tells
 * observers whether the top frame's method differs from the one stored before. The snapshot lives
 * in static fields shared through the single instance from __getInstance, which must run first
 * because it creates the lists. getVariableHierarchyList and findVariable walk these trees
 * depth-first, checking children before their parent.
 */
package de.daltedor.debugger.model;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.LongValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Functional description: Stores and updates all relevant information regarding classes, methods, variables, etc. 
 */

public class Monitor extends Observable {

	private static Monitor instance;
	/**
	 * Top-level variables start at depth 1, so nodes at depths 1 to 9 get children, and a node
	 * reaching 10 is returned untouched with no children.
	 */
	private static final int RECURSIONDEPTHLIMIT = 10;
	
	/**
	 * Last thread passed to update; it is set even when reading its frames fails.
	 */
	private static ThreadReference threadReference;
	private static StackFrameSpecification currentStackFrameSpecification;
	/**
	 * Ordered outermost frame first, current frame last.
	 */
	private static List<StackFrameSpecification> stackFrameSpecificationList;
	private static ArrayList<Variable> stackFrameStaticVariableList;
	private static ArrayList<Variable> stackFrameLocalVariableList;
	private static ArrayList<Variable> stackFrameInstanceVariableList;
	/**
	 * Static, local and instance variables concatenated in that order; it is cleared and refilled
	 * in place, so a reference held by an observer stays valid, while the three lists above are
	 * replaced by new objects on each update.
	 */
	private static ArrayList<Variable> currentMonitorVariableList;	
	/**
	 * Instance field, unlike the rest; clear does not reset it.
	 */
	private Variable currentSelectedVariable;
	
	private Monitor(){
	}
	
	/**
	 * The first call creates the instance and the shared lists; later calls return the same object
	 * without resetting anything.
	 */
	public static Monitor __getInstance(){
		
		if(instance != null) return instance;
		currentStackFrameSpecification = new StackFrameSpecification();
		stackFrameSpecificationList = new ArrayList<StackFrameSpecification>();
		stackFrameStaticVariableList = new ArrayList<Variable>();
		stackFrameLocalVariableList = new ArrayList<Variable>();
		stackFrameInstanceVariableList = new ArrayList<Variable>();
		currentMonitorVariableList = new ArrayList<Variable>();
		
		return instance = new Monitor();
	}
	
	public ThreadReference getThreadReference(){ return threadReference; }
	public StackFrameSpecification getCurrentStackFrameSpecification(){ return currentStackFrameSpecification; }
	public List<StackFrameSpecification> getStackFrameSpecificationList(){ return stackFrameSpecificationList;}
	public ArrayList<Variable> getStackFrameStaticVariableList(){ return stackFrameStaticVariableList; }
	public ArrayList<Variable> getStackFrameLocalVariableList(){ return stackFrameLocalVariableList; }
	public ArrayList<Variable> getStackFrameInstanceVariableList(){ return stackFrameInstanceVariableList; }
	public ArrayList<Variable> getCurrentMonitorVariableList(){ return currentMonitorVariableList; }
	public Variable getCurrentSelectedVariable(){ return currentSelectedVariable; }
	
	public void setCurrentSelectedVariable(Variable _currentSelectedVariable){ 
		currentSelectedVariable = _currentSelectedVariable;
	}
	
	/**
	 * The new empty StackFrameSpecification has null names, so the next
	 * setCurrentStackFrameSpecification sees a different method and notifies
	 * "stackFrameHasChanged". threadReference and the selected variable are kept.
	 */
	public void clear(){
		currentStackFrameSpecification = new StackFrameSpecification();
		stackFrameSpecificationList = new ArrayList<StackFrameSpecification>();
		stackFrameStaticVariableList = new ArrayList<Variable>();
		stackFrameLocalVariableList = new ArrayList<Variable>();
		stackFrameInstanceVariableList = new ArrayList<Variable>();
		currentMonitorVariableList = new ArrayList<Variable>();
	}
	
	/**
	 * Argument types are joined with commas, e.g. (int, java.lang.String) gives
	 * "int,java.lang.String", and a method with no arguments gives "".
	 */
	private StackFrameSpecification getStackFrameSpecification(StackFrame _stackFrame){
		String argumentTypeNames= "";
		List<String> argumentTypeNameList = _stackFrame.location().method().argumentTypeNames();
	
		for(String argument : argumentTypeNameList){
			if(argumentTypeNames.equals("")) argumentTypeNames += argument;
			else argumentTypeNames += ","+argument;
		}

		// Keeps only the part after the last dot, e.g. "de.daltedor.Foo" gives "Foo". A nested name
		// like "Outer$Inner" keeps the "$".
		String[] sources = _stackFrame.location().declaringType().name().split("\\.");
		String stackFrameSourceName = sources[sources.length-1];
		StackFrameSpecification stackFrameSpecification = new StackFrameSpecification(
				stackFrameSourceName, 
				_stackFrame.location().method().name(), 
				argumentTypeNames,
				_stackFrame.location().lineNumber());
		return stackFrameSpecification;
	}
	
	/**
	 * Class, method and argument types are compared, not the line number, so stepping to a new
	 * line in the same method, or a recursive call of it, keeps the stored specification with its
	 * older line number and sends "stackFrameHasNOTChanged". Observers are notified in both cases,
	 * since setChanged precedes each notification.
	 */
	public void setCurrentStackFrameSpecification(StackFrame _stackFrame) {
		StackFrameSpecification cStackFrameSpecification = getStackFrameSpecification(_stackFrame); 
		if (	cStackFrameSpecification.getClassName().equals(currentStackFrameSpecification.getClassName()) && 
				cStackFrameSpecification.getMethodName().equals(currentStackFrameSpecification.getMethodName()) &&
				cStackFrameSpecification.getArgumentTypeNames().equals(currentStackFrameSpecification.getArgumentTypeNames())) {
			setChanged();
			notifyObservers("stackFrameHasNOTChanged");
		
		}else {
			currentStackFrameSpecification = cStackFrameSpecification;
			setChanged();
			notifyObservers("stackFrameHasChanged");
		}
	}

	/**
	 * JDI lists the current frame at index 0, so walking from the last index down gives the
	 * outermost first: main calling a calling b yields [main, a, b]. The list is cleared in place.
	 */
	public void setStackFrameSpecificationList(List<StackFrame> _stackFrameList)
	{
		stackFrameSpecificationList.clear();
		for(int i=_stackFrameList.size()-1; i>=0; i--)
		{
			StackFrameSpecification stackFrameSpecification = getStackFrameSpecification(_stackFrameList.get(i));
			stackFrameSpecificationList.add(stackFrameSpecification);
		}
	}
	
	// returns the path from the searched variable up to its top-level entry in _list (innermost first)
	public ArrayList<Variable> getVariableHierarchyList(ArrayList<Variable> _list, Variable _searchedVariable){
		
		// The path is built as the recursion unwinds: for x found inside b inside a, the result is
		// [x, b, a]. An empty list means no match. Entries named "this$0" are neither searched
		// into nor matched.
		ArrayList<Variable> pathList = new ArrayList<Variable>();
		for(Variable var : _list){
			if(!var.getValueList().isEmpty() && !var.getName().equals("this$0")){
				pathList = getVariableHierarchyList(var.getValueList(), _searchedVariable);
				if(!pathList.isEmpty()){
					pathList.add(var);
					return pathList;
				}
			}
			
			try{
				// The hash compare only filters; the match itself is identity of the JDI mirror,
				// so two distinct mirrors with equal content do not match. A null value on either
				// side throws and is caught, so such entries never match.
				if(var.getValue().hashCode() == _searchedVariable.getValue().hashCode())
					if(var.getValue() == _searchedVariable.getValue())
						if(!var.getName().equals("this$0")){
							pathList.add(var);
							return pathList;	
				}
			}catch (NullPointerException e) {
			}
		}
		
		return pathList;
	}
	
	/**
	 * Matches when the stored hash as decimal text, the name and getValueString all equal the
	 * given strings, e.g. hash 17 matches "17". The first match is returned, with children checked
	 * before their parent; null means none was found.
	 */
	public Variable findVariable(ArrayList<Variable> _list,String _searchedVariableHashCode,  String _searchedVariableName, String _searchedVariableValueString){
		Variable searchedVar = null;
		for(Variable var : _list){
			if(!var.getValueList().isEmpty() && !var.getName().equals("this$0")){
				searchedVar = findVariable(var.getValueList(), _searchedVariableHashCode, _searchedVariableName, _searchedVariableValueString);
				if(searchedVar != null) return searchedVar;
			}
			try{
				if(	Integer.toString(var.getHashCode()).equals(_searchedVariableHashCode) && 
					var.getName().equals(_searchedVariableName) &&
					var.getValueString().equals(_searchedVariableValueString)){
					
					if(!var.getName().equals("this$0"))
						return var;	
				}
			}catch (NullPointerException e) {
				
			}
		}
		return searchedVar;
	}
	
	/**
	 * The three lists are stored as given, and the combined list is rebuilt from them in place.
	 */
	private void setStackFrameVariableLists(
			ArrayList<Variable> _staticVariableList, 
			ArrayList<Variable> _localVariableList, 
			ArrayList<Variable> _instanceVariableList,
			ArrayList<String> _currentMonitorVariableStringList){
		
		currentMonitorVariableList.clear();
		stackFrameStaticVariableList = _staticVariableList;
		stackFrameLocalVariableList = _localVariableList;
		stackFrameInstanceVariableList = _instanceVariableList;
		
		currentMonitorVariableList.addAll(_staticVariableList);
		currentMonitorVariableList.addAll(_localVariableList);
		currentMonitorVariableList.addAll(_instanceVariableList);
	}
	
	/**
	 * E.g. an IntegerValue of 42 gives "42" and a CharValue of 'a' gives "a"; a type not listed
	 * here yields "".
	 */
	private String findPrimitiveValue(PrimitiveValue _value){
		
		if(_value instanceof BooleanValue){
			return Boolean.toString(_value.booleanValue());
		
		}else if(_value instanceof CharValue){
			return Character.toString(_value.charValue());
		
		}else if(_value instanceof ByteValue){
			return Byte.toString(_value.byteValue());
	
		}else if(_value instanceof ShortValue){
			return Short.toString(_value.shortValue());
		
		}else if(_value instanceof IntegerValue){
			return Integer.toString(_value.intValue());
		
		}else if(_value instanceof DoubleValue){
			return Double.toString(_value.doubleValue());
		
		}else if(_value instanceof FloatValue){
			return Float.toString(_value.floatValue());
		
		}else if(_value instanceof LongValue){
			return Long.toString(_value.longValue());
		}	
		return "";
	}
	
	/**
	 * Fills _variable in place and returns it. A primitive gets its text; an array gets one child
	 * per element, named by index; any other object gets one child per field. A null value matches
	 * neither branch and comes back unchanged. E.g. int[] {1, 2} at depth 1 gets children "0" and
	 * "1" at depth 2 with texts "1" and "2".
	 */
	private Variable getValueOf(Variable _variable, int _depth){
		if(_depth >= RECURSIONDEPTHLIMIT) return _variable;
		
		if(_variable.getValue() instanceof PrimitiveValue){
			_variable.setValueString(findPrimitiveValue((PrimitiveValue) _variable.getValue()));
			return _variable;
		}else if(_variable.getValue() instanceof ObjectReference){
			if(_variable.getValue() instanceof ArrayReference){	
				ArrayReference array = (ArrayReference)_variable.getValue();
				List<Value> elements = array.getValues();
				for(int i=0; i<elements.size(); i++){
					try{
						_variable.getValueList().add(getValueOf(
								new Variable(	elements.get(i), 
												elements.get(i).hashCode(), 
												elements.get(i).type().name(), 
												String.valueOf(i)), 
								_depth+1));
					}
					catch(NullPointerException n){
						// A null element throws on hashCode(), so the element becomes a
						// placeholder named by its index with a null value.
						_variable.getValueList().add(new Variable(String.valueOf(i)));
					}
					catch(VMDisconnectedException v){
						_variable.getValueList().add(new Variable(String.valueOf(i)));
					}catch(StackOverflowError s){
						_variable.getValueList().add(new Variable(String.valueOf(i)));
					}
				}
				return _variable;		
			}	
			ReferenceType refType = ((ReferenceType)_variable.getValue().type());
			// allFields includes inherited and static fields. A static field, and any field on a
			// stack overflow, is added without expansion, and a field on a VM disconnect without its value.
			List<Field> refTypeFieldList = refType.allFields();
			for(Field field : refTypeFieldList){
				
				try{
					// Static fields are passed the limit as their depth, so they are added without
					// children.
					_variable.getValueList().add(getValueOf(new Variable(((ObjectReference)_variable.getValue()).getValue(field), 
							field.hashCode(), field.typeName(), field.name()), 
							field.isStatic() ? RECURSIONDEPTHLIMIT : _depth+1));
				}catch(VMDisconnectedException v){
					_variable.getValueList().add(new Variable(null, 
							field.hashCode(), field.typeName(), field.name()));
				}catch(StackOverflowError s){
					_variable.getValueList().add(new Variable(((ObjectReference)_variable.getValue()).getValue(field), 
							field.hashCode(), field.typeName(), field.name()));
				}
			}
		}	
		return _variable;
	}
	
	/**
	 * Locals come from visibleVariables; fields come from the runtime class of this, including
	 * inherited ones, or from the method's declaring class when there is no this. Each top-level
	 * variable is expanded from depth 1. A frame without local variable information throws before
	 * any field is read, so all three lists are stored empty, replacing the previous ones.
	 */
	private void determineCurrentStackFrameVariables(StackFrame _stackFrame) {
		ArrayList<Variable> localVariableList = new ArrayList<Variable>();
		ArrayList<Variable> staticVariableList = new ArrayList<Variable>();
		ArrayList<Variable> instanceVariableList = new ArrayList<Variable>();
		ArrayList<String> currentMonitorVariableStringList = new ArrayList<String>();
	
		try {
			LocalVariable localVariable;
			List<LocalVariable> visibleVariablesList = _stackFrame.visibleVariables();
			java.util.Iterator<LocalVariable> visibleVariablesIterator = visibleVariablesList
					.iterator();
			while (visibleVariablesIterator.hasNext()) {
				localVariable = visibleVariablesIterator.next();
				Value value = _stackFrame.getValue(localVariable);
				localVariableList.add(getValueOf(new Variable(value, 
						localVariable.hashCode(), 
						localVariable.typeName(), 
						localVariable.name()), 
						1));
			}
			
			// get instance variables and static variables; in a static method there is no 'this',
			// so only the static fields of the method's class are read
			ObjectReference thisObjectReference = _stackFrame.thisObject();
			// referenceType gives the runtime class, which may be a subclass of the class
			// declaring the method.
			ReferenceType refType = thisObjectReference != null ? thisObjectReference.referenceType() : _stackFrame.location().declaringType();
			List<Field> refTypeFieldList = refType.allFields();
			java.util.Iterator<Field> fieldIterator = refTypeFieldList.iterator();
			while (fieldIterator.hasNext()) {
				Field currentField = fieldIterator.next();
				if (currentField.isStatic()) {
					Value value = refType.getValue(currentField);
					staticVariableList.add(getValueOf(new Variable(value, 
							currentField.hashCode(), 
							currentField.typeName(), 
							currentField.name()), 
							1));
				} else if (thisObjectReference != null) {
					Value value = thisObjectReference.getValue(currentField);
					instanceVariableList.add(getValueOf( new Variable(value, 
							currentField.hashCode(),
							currentField.typeName(), 
							currentField.name()), 
							1));
				}
			}
		} catch (com.sun.jdi.AbsentInformationException a) {
			// no debug information available; nothing is reported
		}

		// store the collected variable lists
		setStackFrameVariableLists(
				staticVariableList, 
				localVariableList, 
				instanceVariableList, 
				currentMonitorVariableStringList);
	}
	
	/**
	 * The order matters: the frame list and the variables are refreshed before
	 * setCurrentStackFrameSpecification notifies observers, so observers read the new data.
	 */
	public void update(ThreadReference _threadReference){
	
		threadReference = _threadReference;
		
		try {
			// frames() and frame(0) require the thread to be suspended, or they throw
			// IncompatibleThreadStateException.
			setStackFrameSpecificationList(threadReference.frames());
			StackFrame stackFrame = _threadReference.frame(0);
			determineCurrentStackFrameVariables(stackFrame);
			setCurrentStackFrameSpecification(stackFrame);		
		} catch (IncompatibleThreadStateException e) {
			// On that failure the stack trace is printed, no observers are notified, and the old
			// lists stay.
			e.printStackTrace();
		}
	}	
}
