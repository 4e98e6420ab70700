/*
 * A node in a variable tree: a JDI value with its name, type name and a number taken from a
 * mirror's hashCode, plus child nodes in valueList for array elements or object fields. Monitor
 * fills the children and searches trees either by value identity or by hash, name and value text.
 */
package de.daltedor.debugger.model;

import com.sun.jdi.Value;

import java.util.ArrayList;

public class Variable {
	private Value value;
	private int hashCode;
	private String type;
	private String name;
	private String valueString;
	private ArrayList<Variable> valueList;
	
	/**
	 * _hashCode is unboxed, so a null Integer would throw NullPointerException.
	 */
	public Variable(Value _value, Integer _hashCode, String _type, String _name){
		value = _value;
		hashCode = _hashCode;
		type = _type;
		name = _name;
		valueString = "";
		valueList = new ArrayList<Variable>();
	}
	
	/**
	 * Placeholder with a null value, hash 0 and empty type, used for array elements that could not
	 * be read.
	 */
	public Variable(String _name){
		value = null;
		hashCode = 0;
		type = "";
		name = _name;
		valueString = "";
		valueList = new ArrayList<Variable>();
	}
	
	public Value getValue(){ return value; }
	public int getHashCode(){ return hashCode; }
	public String getType(){ return type; }
	public String getName(){ return name; }
	/**
	 * Recomputes the text from the value on each call, replacing whatever setValueString stored; a
	 * null value gives "null".
	 */
	public String getValueString(){ 
		if(value != null)
			valueString = value.toString();
		else 
			valueString = "null";
		
		return valueString; 
	}
	public ArrayList<Variable> getValueList(){ return valueList; }
	
	public void setValue(Value _value){ value = _value; }
	public void setHashCode(int _hashCode){ hashCode = _hashCode; }
	public void setType(String _type){ type = _type; }
	public void setName(String _name){ name = _name; } 
	public void setValueString(String _value){ valueString = _value; }
	public void setValueList(ArrayList<Variable> _value){ valueList = _value; }

	@Override
	public String toString(){
		// Calls getValueString, so it also overwrites the stored text.
		String variableInfo = "\nHashCode: " + getHashCode() + 
				"\nType: " + getType() +
				"\nName: " + getName()+
				"\nValueString: " + getValueString() + 
				"\nValueListSize: " + getValueList().size();
		
		return variableInfo;
	}
}
