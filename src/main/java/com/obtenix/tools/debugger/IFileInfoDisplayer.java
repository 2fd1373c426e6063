package com.obtenix.tools.debugger;

/**
 * FileTextArea calls setLineAndColumn on every caret move with a 1-based line and column.
 */
public interface IFileInfoDisplayer
{
	public static final int DISPLAY_READONLY = 1;
	public static final int DISPLAY_READWRITE   = 2;

	// ---- this method  is designed to be used by an "owned window" to display the current line
	// ---- and column of the cursor. ---
	void setLineAndColumn (int lineNumber, int columnNumber);

	// ---- this method  is designed to be used by an "owned window" to display read-only the
	// ---- status of the displayed file ---
	void setReadWriteAttribute (int stringResourceId);
}
