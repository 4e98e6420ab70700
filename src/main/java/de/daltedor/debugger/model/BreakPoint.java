/*
 * A plain mutable record of one breakpoint: package, class name, status text and line number, all
 * set in the constructor and changeable through setters. BreakPoints identifies an entry by class
 * name and line only, and stores its state as a status string such as "disabled_BreakPoint".
 */
package de.daltedor.debugger.model;

public class BreakPoint {
	
	private String packageName = "";
	private String className = "";
	private String status = "";
	private int line;
	
	public BreakPoint(String _packageName, String _className, String _status, int _line) {
		this.packageName = _packageName;
		this.className = _className;
		this.status = _status;
		this.line = _line;
	}

	public String getPackage() {
		return this.packageName;
	}
	
	public String getClassName() {
		return this.className;
	} 
	
	public String getStatus() {	
		return this.status;
	} 
	
	public int getLine() {	
		return this.line;
	} 
	
	public void setPackage(String _packageName) {
		this.packageName = _packageName;
	}
	
	public void setClassName(String _className) {
		this.className = _className;
	}
	
	public void setStatus(String _status) {
		this.status = _status;
	}
	
	public void setLine(int _line) {
		this.line = _line;
	}
}
