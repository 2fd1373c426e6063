/*
 * Holds one breakpoint's location (file path or class name, method, line) and its enabled,
 * scheduled and dropped flags. It converts the breakpoint to and from a one-line storage string:
 * toString writes "location:line:enabled", the String constructor parses that form back, and
 * commandString gives the location and line alone. The method name is not part of the stored
 * string, so breakpoints rebuilt from storage have none.
 */
package com.obtenix.tools.debugger;

/**
 * This class is used to store and describe breakpoint information.
 */
public class BreakPoint {
  // **********************************
  // * Instance Variables             *
  // **********************************
  String m_filePath;
  String m_className;
  String m_methodName;
  int    m_lineNumber;
  int    m_passCount;
  String m_conditions;
  boolean m_enabled;
  boolean m_scheduled;

  /**
   * Marks a breakpoint as removed; BreakPointVector skips dropped entries when counting and
   * indexing active breakpoints.
   */
  boolean m_dropped;


  // **********************************
  // * Constructors                   *
  // **********************************

  /**
   * Create a BreakPoint object for a class.
   */
  BreakPoint( String fileName , String className , int lineNumber ) {
    this( fileName , className , lineNumber , true );
  }

  /**
   * Create a BreakPoint object for a class.
   */
  BreakPoint( String fileName , String className , String methodName , int lineNumber ) {
    // The method name is set after delegation because none of the chained constructors take a
    // method argument.
    this( fileName , className , lineNumber , true );
    setMethodName(methodName);
  }


  /**
   * Create a BreakPoint object for a class.
   */
  BreakPoint( String fileName , String className , int lineNumber , boolean enabled ) {
    this( fileName , className , lineNumber , enabled, false );
  }

  /**
   * Create a BreakPoint object for a class.
   */
  BreakPoint( String fileName , String className , int lineNumber , boolean enabled, boolean scheduled ) {
    super();
    m_filePath = fileName;
    m_className = className;
    m_lineNumber = lineNumber;
    m_enabled = enabled;
    m_scheduled = scheduled;
    m_dropped = false;
  }

  /**
   * Create a BreakPoint object from a storage string as written by <code>toString()</code>.
   */
  BreakPoint( String storageString ) {
    super();
    
    m_filePath = "";
    m_className = "";
    // Breakpoints read back from storage start scheduled, while the other constructors default
    // that flag to false.
    m_scheduled = true;

    int lastColon = storageString.lastIndexOf(":");

    if ( lastColon > 0 ) {
      String propertiesString = storageString.substring( 0 , lastColon );
      int nClass = propertiesString.lastIndexOf(":");

      if ( nClass > 0 ) {
        String classOrFile = propertiesString.substring( 0 , nClass );

        if ( classOrFile.charAt( 0 ) == '\"' ) {
          // A leading quote marks a file path. The substring drops both the opening quote and the
          // closing quote before nClass, so "\"A.java\"" becomes "A.java".
          m_filePath = propertiesString.substring( 1 , nClass - 1 );
        } else {
          m_className = classOrFile;
        }

        // A non-numeric line part throws NumberFormatException, and the enabled part parses as
        // true only for "true" in any letter case.
        m_lineNumber = new Integer(propertiesString.substring(nClass+1,lastColon)).intValue();
        m_enabled = new Boolean(storageString.substring(lastColon+1)).booleanValue();
      }
    }
  }


  
  // **********************************
  // * Public Methods                 *
  // **********************************

  public String getClassName() {
    return m_className;
  }
  
  public void setClassName(String className) {
    m_className = className;
  }
  
  public String getMethodName() {
    return m_methodName;
  }
  
  public void setMethodName(String methodName) {
    m_methodName = methodName;
  }
  
  public int getLineNumber() {
    return m_lineNumber;
  }
  
  public String getFilePath() {
    return m_filePath;
  }
  
  public void setFilePath( String path ) {
    m_filePath = path;
  }
  
  public boolean isEnabled() {
    return m_enabled;
  }

  public void setEnabled(boolean enabled) {
    m_enabled = enabled;
  }

  public boolean isScheduled() {
    return m_scheduled;
  }
  
  public void setScheduled( boolean scheduled ) {
    m_scheduled = scheduled;
  }

  public boolean isDropped() {
    return m_dropped;
  }

  public void setDropped( boolean dropped ) {
    m_dropped = dropped;
  }

  public String commandString() {
    String fileOrClass = "";
    
    // A non-empty file path wins over the class name and is quoted so the parsing constructor can
    // tell the two apart. With neither set, the result is just ":" followed by the line.
    if ( m_filePath != null && m_filePath.length() != 0 ) {
      fileOrClass = "\""+m_filePath+"\"";
    } else if ( m_className != null && m_className.length() != 0 ){
      fileOrClass = m_className;
    }

    return fileOrClass + ":" + m_lineNumber;
  }

  public String toString() {
     return commandString()+":"+m_enabled;
  }
}
