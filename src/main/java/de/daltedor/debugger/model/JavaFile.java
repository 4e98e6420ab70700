/*
 * Holds one source file's package, class name and source text. The constructor also registers an
 * empty breakpoint list under the class name in BreakPoints, replacing any list already stored for
 * that name and notifying no observers; setClassName later leaves that registration under the old
 * name.
 */
package de.daltedor.debugger.model;

import java.util.ArrayList;

public class JavaFile {
	
	private String packageName = ""; 
	private String className = "";
	private String sourceCode = "";
	
	public JavaFile(String _className) {
		this.className=_className;
		// Register an empty breakpoint list for this class
		BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().put(_className, new ArrayList<>());
	}
	
	public String getPackage() {
		return this.packageName;
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public String getSourceCode() {
		return this.sourceCode;
	}
	
	public void setPackage(String _packageName) {
		this.packageName = _packageName;
	}
	
	public void setClassName(String _className) {
		this.className = _className;
	}
	
	public void setSourceCode(String _sourcecode) {
		this.sourceCode = _sourcecode;
	}
}
