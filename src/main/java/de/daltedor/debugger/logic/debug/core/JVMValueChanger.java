/*
 * The typed text is parsed into a JDI mirror before anything in the target is looked up, so a text
 * that does not parse throws before the stopped program is touched. changeValue then picks the
 * storage place: an array element or object field under the parent entry found in Monitor's list,
 * or else a local, an instance field or a static field. Monitor is refreshed only after a write
 * succeeded, because any exception leaves the method before that call.
 */
package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Variable;

/**
 * Sets a variable of the stopped program to a new value, on the thread and top frame that Monitor
 * shows, and then updates Monitor from that thread.
 */
public class JVMValueChanger {

	/**
	 * The parent is the entry of the last statusInfo with that hash code, name and value. Its field
	 * or array element named _variableToChangeName is changed. Without such a parent, the local
	 * variable of that name in the top frame is changed, else the field of that name of 'this' or of
	 * the frame's class.
	 */
	public static void changeValue(String _parentVariableHashCode, String _parentVariableName, String _parentVariableValue,
			String _variableToChangeType, String _variableToChangeName, String _newValue) throws InvalidTypeException,
			ClassNotLoadedException, IncompatibleThreadStateException, AbsentInformationException {
		// frame(0) needs a suspended thread and throws IncompatibleThreadStateException if the
		// thread is running.
		ThreadReference threadReference = Monitor.__getInstance().getThreadReference();
		StackFrame stackFrame = threadReference.frame(0);
		Value newValue = createValue(threadReference.virtualMachine(), _variableToChangeType, _newValue);
		Variable parentVariable = Monitor.__getInstance().findVariable(Monitor.__getInstance().getCurrentMonitorVariableList(),
				_parentVariableHashCode, _parentVariableName, _parentVariableValue);

		// Arrays are tested first because an ArrayReference is also an ObjectReference; with the
		// checks swapped, an array parent would be searched for a field named "1".
		if (parentVariable != null && parentVariable.getValue() instanceof ArrayReference) {
			((ArrayReference) parentVariable.getValue()).setValue(Integer.parseInt(_variableToChangeName), newValue);
		} else if (parentVariable != null && parentVariable.getValue() instanceof ObjectReference) {
			ObjectReference parentObject = (ObjectReference) parentVariable.getValue();
			// The field is looked up on the object's runtime type, and a missing field becomes an
			// IllegalArgumentException that names it.
			parentObject.setValue(getField(parentObject.referenceType().fieldByName(_variableToChangeName), _variableToChangeName), newValue);
		} else {
			// Locals are tried before fields, so a local hides a field of the same name; without
			// debug information this throws AbsentInformationException.
			LocalVariable localVariable = stackFrame.visibleVariableByName(_variableToChangeName);
			if (localVariable != null) {
				stackFrame.setValue(localVariable, newValue);
			} else {
				Field field = getField(stackFrame.location().declaringType().fieldByName(_variableToChangeName), _variableToChangeName);
				// A static method has no 'this', so the field is set on the declaring class
				// instead.
				if (stackFrame.thisObject() != null) {
					stackFrame.thisObject().setValue(field, newValue);
				} else {
					((ClassType) stackFrame.location().declaringType()).setValue(field, newValue);
				}
			}
		}
		// The refresh reads the values again from the thread, so the front end sees the value that
		// was stored.
		Monitor.__getInstance().update(threadReference);
	}

	/**
	 * Turns a field that was not found into an error message containing the name, for example "No
	 * variable missing found!".
	 */
	private static Field getField(Field _field, String _name) {
		if (_field == null) {
			throw new IllegalArgumentException("No variable " + _name + " found!");
		}
		return _field;
	}

	/**
	 * A text that does not fit the type throws, for example "abc" for an int.
	 */
	private static Value createValue(VirtualMachine _jvm, String _type, String _value) {
		// Types match only by exact name, so "Integer" or "String" falls to the default case.
		// Whether the value fits the variable is checked later by setValue: "long" with
		// "99999999999" parses here, but storing it into an int throws InvalidTypeException.
		switch (_type) {
			case "boolean":
				// Only lowercase "true" or "false" pass this check; parseBoolean alone would turn
				// "TRUE1" into false without an error.
				if (!_value.equals("true") && !_value.equals("false")) {
					throw new IllegalArgumentException(_value + " is not a boolean");
				}
				return _jvm.mirrorOf(Boolean.parseBoolean(_value));
			case "char":
				// An empty text or "ab" is rejected, because a char needs exactly one character.
				if (_value.length() != 1) {
					throw new IllegalArgumentException(_value + " is not a char");
				}
				return _jvm.mirrorOf(_value.charAt(0));
			case "byte":
				// The parse methods check their ranges, so "200" for a byte throws
				// NumberFormatException, which is itself an IllegalArgumentException.
				return _jvm.mirrorOf(Byte.parseByte(_value));
			case "short":
				return _jvm.mirrorOf(Short.parseShort(_value));
			case "int":
				return _jvm.mirrorOf(Integer.parseInt(_value));
			case "long":
				return _jvm.mirrorOf(Long.parseLong(_value));
			case "float":
				return _jvm.mirrorOf(Float.parseFloat(_value));
			case "double":
				return _jvm.mirrorOf(Double.parseDouble(_value));
			case "java.lang.String":
				// Any text is accepted for a String, including an empty one, and is mirrored as a
				// new string in the target VM.
				return _jvm.mirrorOf(_value);
			default:
				throw new IllegalArgumentException("Values of type " + _type + " can not be changed");
		}
	}
}
