/*
 * Implements the client side of a line-based debug protocol. connect opens a TCP socket to the
 * target on Debug.s_port and gives it to the Connection superclass, so it must run before any
 * other method. Each do and get method writes one short command string and reads one reply string.
 * Most replies are split on newlines and parsed by a nested Result subclass or Info class: a
 * header line, a status line, then payload lines, with lists ended by a line holding only "$".
 * Parse failures surface as NoSuchElementException, including Result.Unexpected, and most callers
 * turn them into null or into an object filled with "?" placeholders.
 */
package com.obtenix.sys.debug.remote;

import com.obtenix.sys.debug.Connection;
import com.obtenix.sys.debug.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Inspect is the local/remote interface to the inspect facility.
 */

public class Inspect extends Connection
{
	//--------------------------------------------------------------------------
	// test hooks

	private static final boolean trace_parse = false;
	private static final boolean trace_io = false;

	//--------------------------------------------------------------------------
	// constructor

	/**
	 * Construct a new inspect connection.
	 */
	public Inspect()
	{
	}

	//--------------------------------------------------------------------------
	// connect
	public void connect(String hostname) throws IOException, SocketException
	{
		Socket connection = null;

		// A null hostname falls back to the local host name, so connect(null) reaches a target on
		// this machine.
		if (hostname == null)
			hostname = "localhost";

		// An unresolvable name throws UnknownHostException, an IOException, out of connect. The
		// resolved address is kept in m_host, where isLocal reads it later.
		m_host = InetAddress.getByName(hostname);

        // Opens the TCP connection to the resolved host on the port held in Debug.s_port. A
        // refused or failed connect throws IOException to the caller.
        while(null == connection)
            connection = new Socket(m_host, Debug.s_port);

		// Disables Nagle's algorithm so each short command goes out at once instead of being held
		// for coalescing. This matters because every command then blocks waiting for its reply.
		connection.setTcpNoDelay(true);

		// Hands the open socket to the Connection superclass through setSocket. The inherited
		// writeStringX and readStringX calls in every command method below come after this.
		super.setSocket(connection);
	}

	//--------------------------------------------------------------------------
	// isRunning

	/**
	 * True if the target is still running.
	 */
	public boolean isRunning()
	{
		// Sends "zr" and reads a single reply string. Only "T", in either case, counts as running.
		writeStringX("zr");

		String isRunning = readStringX();

		// A missing reply (null) is reported as not running rather than thrown.
		if (null == isRunning)
			return false;

		return isRunning.equalsIgnoreCase("T");
	}
	/**
	 * Returns true when the host name is exactly "localhost", and otherwise compares the resolved
	 * address with Connection.m_localhost. m_host is set only by connect, so connect must run
	 * first.
	 */
	public boolean isLocal()
	{
		if (m_host.getHostName().equals("localhost"))
			return true;
		else
			return m_host.equals(Connection.m_localhost);
	}

	//--------------------------------------------------------------------------
	// script
	//
	// Returns the command string the caller would send to the target
	// to evaluate an expression.
	// deref selects the signature format ("S" if true, "O" otherwise);
	// hexFormat selects hex ("H") or decimal ("D") output.
	public String  scriptEvaluate(
	String expr, boolean deref, boolean hexFormat
	)
	{
		// Builds "ev <S|O> <H|D> <expr>". For example, expr "x.y" with deref true and hexFormat
		// false gives "ev S D x.y". The expression is appended unchanged, including any spaces it
		// holds.
		StringBuffer response = new StringBuffer("ev ");
		response.append(deref ? "S ":"O ");						// signature format
		response.append(hexFormat ? "H ":"D ");  				// hexFormat
		response.append(expr);

		return response.toString();
	}

	//--------------------------------------------------------------------------
	// doEvaluate

	/**
	 * Execute Evaluate Command
	 *
	 * Evaluates an expression in the target and parses the reply.
	 * Returns null if the reply is malformed.
	 */
	public Evaluate doEvaluate
	(
	String expr, boolean deref, boolean hexFormat
	)
	{
		// A null reply makes Result.check throw Result.Unexpected, a subclass of
		// NoSuchElementException. So a missing reply, a wrong header inside Evaluate, or too few
		// reply lines all land in the catch below and yield null.
		try
        {
    		writeStringX(scriptEvaluate(expr, deref, hexFormat));
    		String response = readStringX();
    		Result.check(response != null);
            // Splitting on "\n" makes each reply line one token, and StringTokenizer skips empty
            // lines between newlines. Evaluate expects a "$ev" header line, a status line and, on
            // success, one value line.
            return new Evaluate(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}
	/**
	 * Defaults to deref true, which sends "S", and to decimal output, which sends "D".
	 */
	public Evaluate doEvaluate(String expr)
	{	return doEvaluate(expr, true, false);
	}
	//--------------------------------------------------------------------------
	// scriptEvaluateFields
	//
	// Returns the command string the caller would send to the target
	// to evaluate the fields of an object.
	// deref selects the signature format ("S" if true, "O" otherwise);
	// hexFormat selects hex ("H") or decimal ("D") output.
	public String  scriptEvaluateFields(
	String expr, boolean deref, boolean hexFormat
	)
	{
		// Same layout as scriptEvaluate but with the "ef" command. For example, expr "obj" with
		// deref false and hexFormat true gives "ef O H obj".
		StringBuffer response = new StringBuffer("ef ");
		response.append(deref ? "S ":"O ");						// signature format
		response.append(hexFormat ? "H ":"D ");  				// hexFormat
		response.append(expr);

		return response.toString();
	}

	//--------------------------------------------------------------------------
	// doEvaluateFields

	/**
	 * Execute Evaluate Command
	 *
	 * Evaluate an object into the various fields it contains.
	 */
	public EvaluateFields doEvaluateFields
	(
	String expr, boolean deref, boolean hexFormat
	)
	{
		try
        {
    		writeStringX(scriptEvaluateFields(expr, deref, hexFormat));
    		String response = readStringX();
    		Result.check(response != null);
            // EvaluateFields reads the "$ef" header, the status line and then one field line per
            // entry until a "$" line.
            return new EvaluateFields(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}
	/**
	 * Same defaults as doEvaluate(String): signature format "S" and decimal output.
	 */
	public EvaluateFields doEvaluateFields(String expr)
	{	return doEvaluateFields(expr, true, false);
	}

	//--------------------------------------------------------------------------
	// scriptEvaluateArrayItems
	//
	// Returns the command string the caller would send to the target
	// to evaluate the items of an array.
	// deref selects the signature format ("S" if true, "O" otherwise);
	// hexFormat selects hex ("H") or decimal ("D") output.
	public String  scriptEvaluateArrayItems(
	String expr, boolean deref, boolean hexFormat
	)
	{
		// Same layout with the "ea" command. For example, expr "arr" with the defaults used by
		// doEvaluateArrayItems(String) gives "ea S D arr".
		StringBuffer response = new StringBuffer("ea ");
		response.append(deref ? "S ":"O ");						// signature format
		response.append(hexFormat ? "H ":"D ");  				// hexFormat
		response.append(expr);

		return response.toString();
	}

	//--------------------------------------------------------------------------
	// doEvaluateArrayItems

	/**
	 * Execute Evaluate Command
	 *
	 * Enumerate all the arrayitems for an entity (presumably an array.)
	 */
	public EvaluateArrayItems doEvaluateArrayItems
	(
	String expr, boolean deref, boolean hexFormat
	)
	{
		try
        {
    		writeStringX(scriptEvaluateArrayItems(expr, deref, hexFormat));
    		String response = readStringX();
    		Result.check(response != null);
            // On success the items are parsed as plain Value lines up to the terminating "$".
            return new EvaluateArrayItems(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}
	public EvaluateArrayItems doEvaluateArrayItems(String expr)
	{	return doEvaluateArrayItems(expr, true, false);
	}


	//--------------------------------------------------------------------------
	// locals

	/**
	 * Returns the command string that requests the local variables
	 * of the current method, given signature format and hex format flags.
	 */
	public String scriptLocals(boolean deref, boolean hexFormat)
	{
		// Unlike the evaluate commands, "lo" carries no expression, only the two flag letters. For
		// example, deref true and hexFormat false give "lo S D ".
		StringBuffer response = new StringBuffer("lo ");
		response.append(deref ? "S ":"O ");						// signature format
		response.append(hexFormat ? "H ":"D ");  				// hexFormat

		return response.toString();
	}

	//--------------------------------------------------------------------------
	// doLocals

	/**
	 * Execute Locals Command
	 */
	public Locals doLocals(boolean deref, boolean hexFormat)
	{
		try
        {
    		writeStringX(scriptLocals(deref, hexFormat));
    		String response = readStringX();
    		Result.check(response != null);
            // Locals expects a "$lo" header and a status line, then one Variable line per local
            // until "$".
            return new Locals(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}
	/**
	 * Defaults to signature format "S" and decimal output.
	 */
	public Locals doLocals()
	{	return doLocals(true, false);
	}

	//--------------------------------------------------------------------------
	// callstackList

	/**
	 * Returns the command string that requests the callstack of the
	 * selected thread.
     *
     * if  hexFormat is true, integral quantities are fetched as hex.
	 */
	
	public String scriptCallstackList(boolean deref, boolean hexFormat)
	{
		// Writes the signature flag and then the hex flag, with an extra space appended between
		// them.
		StringBuffer response = new StringBuffer("kl ");
		response.append(deref ? "S ":"O ");					// signature format
		response.append(" ");                               
		response.append(hexFormat ? "H ":"D ");  			// hexFormat
 
		return response.toString();
	}

	//--------------------------------------------------------------------------
	// doCallstackList

	/**
	 * Execute Callstack List command
	 */
	public CallstackList doCallstackList(boolean deref, boolean hexFormat)
	{
		try
        {
    		writeStringX(scriptCallstackList(deref, hexFormat));
    		String response = readStringX();
    		Result.check(response != null);
            // CallstackList expects the "$kl" header and a status line. Then come call lines, each
            // followed by its argument lines and a "$". A second "$" closes the list, and a final
            // line holds the current frame index.
            return new CallstackList(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}
	public CallstackList doCallstackList()
	{	return doCallstackList(true, false);
	}

	//--------------------------------------------------------------------------
	// threadList

	/**
	 * Returns the command string that requests the list of threads
	 * in the target.
	 */
	public String scriptThreadList()
	{
		// Returns the bare command name with no arguments.
		return "tl";
	}
	//--------------------------------------------------------------------------
	// doThreadList

	/**
	 * Execute Thread List command
	 */
	public ThreadList doThreadList()
	{
		try
        {
    		// The reply is a "$tl" header and a status line, then one thread per line until "$",
    		// then the index of the current thread.
    		writeStringX("tl ");
    		String response = readStringX();
    		Result.check(response != null);
            return new ThreadList(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doBreakpointList

	/**
	 * Execute Breakpoint List command
	 *
	 * Gets a listing of all breakpoints set in the target.
	 */
	public BreakpointList doBreakpointList()
	{
		try
        {
    		// "bl" takes no arguments. BreakpointList accepts the reply only if its header line is
    		// exactly "$bl".
    		writeStringX("bl");
    		String response = readStringX();
    		Result.check(response != null);
            return new BreakpointList(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doBreakpointSet

	/**
	 * Execute Breakpoint Set command
	 *
	 * Sets a breakpoint in the target, identified by ClassID and line.
	 * See the BreakpointSet action constants.
	 */
	public BreakpointSet doBreakpointSet(String action, ClassID classID, int line, int passCount)
	{
		try
        {
    		writeStringX("bml" + action + " " + classID + " " + line + " " + passCount);
    		String response = readStringX();
    		Result.check(response != null);
            return new BreakpointSet(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doBreakpointSet

	/**
	 * Execute Breakpoint Set command
         * same as doBreakpointSet with a ClassID, but takes a file name.
	 */
	public BreakpointSet doBreakpointSet(String action, String fileName, int line, int passCount)
	{
		try
        {
    		writeStringX("bmf" + action + " " + fileName + " " + line + " " + passCount);
    		String response = readStringX();
    		Result.check(response != null);
            return new BreakpointSet(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doBreakpointSchedule

	/**
	 * Execute Breakpoint Schedule command
         * arranges to have a breakpoint set at a line in the given file.
	 */
	public BreakpointScheduled doBreakpointSchedule
	(
		String action, String fileName, int line, int passCount
	)
	{
		// This method has no catch. A null reply, a wrong "$bsf" header or a short reply therefore
		// throws NoSuchElementException to the caller instead of returning null.
		writeStringX("bsf" + action + " " + fileName + " " + line + " " + passCount);
		String response = readStringX();

		Result.check(response != null);
        return new BreakpointScheduled(new StringTokenizer(response, "\n"));
	}

	//--------------------------------------------------------------------------
	// doScheduledBreakpointList

	/**
	 * Execute Scheduled Breakpoint List command
	 */
	public ScheduledBreakpointList doScheduledBreakpointList()
	{
		try
        {
    		// The reply lists one scheduled-breakpoint ID per line until "$".
    		// getScheduledBreakpointInfo fetches the details for each ID.
    		writeStringX("bsl");
    		String response = readStringX();
    		Result.check(response != null);
            return new ScheduledBreakpointList
            	(
    				new StringTokenizer(response, "\n")
				);
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doExit

	/**
	 * Execute Exit command
	 *
	 * Causes the target system to exit.
	 */
	public Exit doExit()
	{
		try
        {
    		// Exit parses only a status from the first reply line and checks no header.
    		writeStringX("$x");
    		String response = readStringX();
    		Result.check(response != null);
            return new Exit(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doComment

	/**
	 * Execute Comment command
	 *
	 * Comment command just marks a point in a trace, just to make it easier
	 * to read.
	 */
	public Comment doComment(String comment)
	{
		try
        {
    		// The comment text is sent after a ";". The reply is not tokenized: Comment keeps the
    		// whole string and accepts it only when it starts with ";".
    		writeStringX(";" + comment);
    		String response = readStringX();
    		Result.check(response != null);
            return new Comment(response);
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doQuerySourcePaths

	/**
	 * Execute QuerySourcePaths command
	 *
	 * Gets a list of paths relevant for source file search.
	 */
	public QuerySourcePaths doQuerySourcePaths()
	{
		try
        {
    		// QuerySourcePaths stores each reply line up to "$" as one path string. Because it
    		// splits only on newlines, a path may contain blanks.
    		writeStringX("zs");
    		String response = readStringX();
    		Result.check(response != null);
            return new QuerySourcePaths(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doQuerySourceFile

	/**
	 * Execute QuerySourceFile command
	 *
	 * Gets a description of the source file for the indicated ClassID.
	 */
	public QuerySourceFile doQuerySourceFile (ClassID classID)
	{
		try
        {
    		// Sends "zfq " and the raw class ID. The reply carries a file name, a length and a
    		// modification time.
    		writeStringX("zfq " + classID);
    		String response = readStringX();
    		Result.check(response != null);
            return new QuerySourceFile(new StringTokenizer(response, "\n"));
        }
        catch (NoSuchElementException e)
        {
            return null;
        }
	}

	//--------------------------------------------------------------------------
	// doCopySourceFile

	/**
	 * Copies the text of the source file for the indicated ClassID
	 * from the target; returns null on failure.
	 */
	public String doCopySourceFile (ClassID classID)
	{
		// Unlike the other commands, this reply is read piece by piece from the connection and not
		// split from one string. It is a status, a status line, a length, then text chunks.
		writeStringX("zfs " + classID);
		String zfc = readStringX();

		// Any first reply other than "S", in either case, returns null without reading further.
		// That includes null.
		if (zfc != null && zfc.equalsIgnoreCase("S"))
		{
				// skip the status line
				readStringX();

				// The length counts characters of text to collect. A negative value is clamped to
				// 0, which skips the loop and returns an empty string.
				int length = readIntX();
				if (length < 0)
					length = 0;

				// Pre-sizing the buffer to the expected length avoids regrowth as chunks are
				// appended.
				StringBuffer origbuf = new StringBuffer (length);
				String      temp;
				int         index;

				index = 0;

				// Keeps reading chunks until the running character count reaches length or
				// readStringX returns null. For example, length 10 with chunks "abcdef" and "ghij"
				// stops at 6 + 4 = 10. A chunk that passes the limit is still appended whole.
				while ((index < length) && ((temp = readStringX ()) != null))
				{
					index += temp.length();
					origbuf.append (temp);
				}

				// If the stream ends early, the text gathered so far is returned rather than null.
				return origbuf.toString ();
		}

		return null;
	}

	//--------------------------------------------------------------------------
	// interrupt
	public void doInterrupt()
	{
		// Writes "^" and reads no reply.
		writeStringX("^");
	}
	//================================================================
	// constants
	public static final String PUBLIC = "P";
	public static final String PROTECTED = "O";
	public static final String PRIVATE = "R";
	public static final String PACKAGE = "K";

	/**
	 * Value.parse stores the first character of a value line's first token in m_siglet. Callers
	 * compare it against these constants.
	 */
	public static final char SIGLET_OBJECT = 'L';
	public static final char SIGLET_ARRAY = '[';
	public static final char SIGLET_STRUCT = 'l';
	public static final char SIGLET_POINTER = '*';
	public static final char SIGLET_STATIC_ARRAY = '~';
	public static final char SIGLET_EMPTY = '-';
	public static final char SIGLET_NON_RESIDENT = '.';
	public static final char SIGLET_UNITIALIZED = '?';
	public static final char SIGLET_LONG = 'J';
	public static final char SIGLET_UNSIGNED_LONG = 'j';
	public static final char SIGLET_INT = 'I';
	public static final char SIGLET_UNSIGNED_INT = 'i';
	public static final char SIGLET_CHAR = 'C';
	public static final char SIGLET_SHORT = 'S';
	public static final char SIGLET_UNSIGNED_SHORT = 's';
	public static final char SIGLET_BYTE = 'B';
	public static final char SIGLET_UNSIGNED_BYTE = 'b';
	public static final char SIGLET_BOOLEAN = 'Z';
	public static final char SIGLET_DOUBLE = 'D';
	public static final char SIGLET_FLOAT = 'F';


	//================================================================
	// result types

	/**
	 * Types returned as Results from operation requests.
	 */
	public static class Result
	{
		//--------------------------------------------------------------------------
		// constructor

		public Result()
		{
			super();
		}

		//--------------------------------------------------------------------------
		// members
		public boolean m_success;
		/**
		 * m_error is set only when the status is not "S". On success it keeps its default null.
		 */
		public String m_error;

		//--------------------------------------------------------------------------
		// check
		public static class  Unexpected extends NoSuchElementException
		{
		}

		/**
		 * Unexpected extends NoSuchElementException, so one catch handles both a failed check and
		 * a tokenizer that runs out of lines.
		 */
		static void check(boolean value) throws Unexpected
		{
			if (!value)
				throw new Unexpected();
		}
		//--------------------------------------------------------------------------
		// parseStatus
		boolean parseStatus(StringTokenizer result)
		{
			// The first token is the status line. For example, lines "E" then "no such variable"
			// give m_success false and m_error "no such variable". Any status other than "S" or
			// "E" gives the generic "<<ERROR>> ". An exhausted tokenizer throws
			// NoSuchElementException.
			String success = result.nextToken();

			m_success = success.equals("S");

			if (!m_success)
				if (success.equals("E"))
					m_error = result.nextToken();
				else
					m_error = "<<ERROR>> ";

			// Result constructors use this return value to parse payload lines only on success.
			return m_success;
		}
	}


	/**
	 * We don't care what ID is; just preserve them.
	 */
	public static class ID
	{
		/**
		 * The raw token from the target. toString returns it unchanged, so an ID can be
		 * concatenated straight into a command string.
		 */
		public String m_ID;

		ID(String ID)
		{
			m_ID = ID;
		}
		public String toString()
		{
			return m_ID;
		}

		public boolean equals(Object other)
		{
			try {
				// Compares the raw strings of any two ID subclasses. For example, new ClassID("7")
				// equals new ObjectID("7"). A non-ID argument raises ClassCastException and falls
				// back to Object identity.
				return this.m_ID.equals(((ID)other).m_ID);
			}
			catch (ClassCastException e) {
				return super.equals(other);
			}
		}
		//--------------------------------------------------------------------------
		// parse

		public void parse(String ID)
		{
			// Replaces the stored raw text in place.
			this.m_ID = ID;
		}
	}

	//--------------------------------------------------------------------------
	// ids

	public static class ObjectID extends ID
	{
		public ObjectID(String ID)
		{	super(ID);
		}
	}

	public static class ThreadID extends ID
	{
		public ThreadID(String ID)
		{	super(ID);
		}
		ThreadID()
		{	super("");
		}
	}

	public static class SigID extends ID
	{
		public SigID(String ID)
		{	super(ID);
		}
	}

	public static class SigInfo
	{
		public String m_signature;
		public String m_typeName;

		//	signature typeName

		public SigInfo(String s)
		{
			// Splits on whitespace: the first token is the signature and the second is the type
			// name. Further tokens are ignored, so the "?" fallback string gives "?" for both.
			StringTokenizer t = new StringTokenizer(s);
			m_signature = t.nextToken();
			m_typeName = t.nextToken();
		}
	}
	public static class ClassID extends ID
	{
		public ClassID(String ID)
		{	super(ID);
		}
	}
	public static class ClassInfo
	{
		public String m_name;
		public ClassID m_superID;
		public String m_version;
		public boolean m_isInterface;
		public String m_visibility;
		public boolean m_isFinal;
		public boolean m_isJMDL;
		public String m_sourceName;

		// 	name
		//  superclass ID
		//  version
		//  interface
		//  visibility
		//  final
		//  JMDL status
		//  source name

		public ClassInfo(String s)
		{
			// Reads eight whitespace-separated tokens in the order listed above. Each flag is true
			// only for its exact letter: "I", "F" or "M". Fewer than eight tokens throw
			// NoSuchElementException.
			StringTokenizer t = new StringTokenizer(s);
			m_name = t.nextToken();
			m_superID = new ClassID(t.nextToken());
			m_version = t.nextToken();
			m_isInterface = t.nextToken().equals("I");
			m_visibility = t.nextToken();
			m_isFinal = t.nextToken().equals("F");
			m_isJMDL = t.nextToken().equals("M");
			m_sourceName = t.nextToken();
		}
	}

	public static class FieldID extends ID
	{
		FieldID(String ID)
		{	super(ID);
		}
	}

	public static class FieldInfo
	{
		public String m_name;
		public SigID m_sigID;
		public boolean m_isStatic;
		public boolean m_isFinal;
		public String m_visibility;

		// 	name
		//  signature
		//  static
		//  final
		//  visibility

		public FieldInfo(String s)
		{
			if (trace_parse) {
				System.out.println("Field:" + s);
			}

			// Five tokens: name, signature ID, then "S" for static, "F" for final, and the
			// visibility code. Any other letter makes a flag false.
			StringTokenizer t = new StringTokenizer(s);
			m_name = t.nextToken();
			m_sigID = new SigID(t.nextToken());

			m_isStatic = t.nextToken().equals("S");
			m_isFinal = t.nextToken().equals("F");
			m_visibility = t.nextToken();
		}
	}

	// A value as returned by evaluation: siglet, signature id and
	// the value text up to the end of the line.
	public static class Value
	{
		public char m_siglet;
		public SigID m_sigID;
		public String m_value;

		public void parse(StringTokenizer t)
		{
			// For example, the line "I 12 42" gives siglet 'I', sigID "12" and m_value " 42".
			// nextToken("\n") switches the tokenizer's delimiters to newline, so the blank after
			// the signature stays with the value.
			m_siglet = t.nextToken().charAt(0);
			m_sigID = new SigID(t.nextToken());
			// deliberately leave in leading blanks, if any
			m_value = t.nextToken("\n");
			m_value.trim();
		}

		public Value(String s)
		{
			// Splits on spaces only, so tabs stay inside tokens.
			StringTokenizer t = new StringTokenizer(s, " ");
			parse(t);
		}
		public Value()
		{
		}
		/**
		 * The outer tokenizer yields one reply line per token. Each line becomes a Value until a
		 * line that is exactly "$". An immediate "$" gives an empty Vector, and a missing "$"
		 * throws NoSuchElementException.
		 */
		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new Value(s));
				s = t.nextToken();
			}
			return v;
		}
	}

	public static class EvaluatedField extends Value
	{
		public FieldID m_fieldID;

		public EvaluatedField(String s)
		{
			// The field ID comes first and the rest is a Value. For example, "F3 I 12 42" gives
			// field "F3", siglet 'I', sigID "12" and value " 42".
			StringTokenizer t = new StringTokenizer(s);
			m_fieldID = new FieldID(t.nextToken());
			super.parse(t);
		}
		/**
		 * Same loop as Value.parseList, but each line is an EvaluatedField with a leading field
		 * ID.
		 */
		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new EvaluatedField(s));
				s = t.nextToken();
			}
			return v;
		}
	}

	// A MethodID is an opaque string supplied by the target.
	public static class MethodID extends ID
	{
		public MethodID(String ID)
		{	super(ID);
		}
	}

	public static class MethodInfo
	{
		public String m_name;
		public SigID m_sigID;
		public ClassID m_classID;
		public boolean m_isNative;
		public boolean m_isStatic;
		public boolean m_isFinal;
		public String m_visibility;
		public boolean m_noLocals;

		// 	name
		//  signature
		//  ClassID
		//  native
		//  static
		//  final
		//  visibility
		//  no locals

		public MethodInfo(String s)
			throws Result.Unexpected
		{
			StringTokenizer t = new StringTokenizer(s);
			m_name = t.nextToken();
			m_sigID = new SigID(t.nextToken());
			m_classID = new ClassID(t.nextToken());
			m_isNative = t.nextToken().equals("N");
			m_isStatic = t.nextToken().equals("S");
			m_isFinal = t.nextToken().equals("F");
			m_visibility = t.nextToken();
			m_noLocals = t.nextToken().equals("N");
		}
	}

	public static class ScheduledBreakpointID extends ID
	{
		public ScheduledBreakpointID	(String ID)
		{	super(ID);
		}
		/**
		 * Each line up to "$" is kept whole as one opaque ID, blanks included.
		 */
		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new ScheduledBreakpointID (s));
				s = t.nextToken();
			}
			return v;
		}
	}

	public static class ScheduledBreakpointInfo
	{
		public String m_type;
		public int m_line;
		public int m_passcount;
		public String m_target;

		//	<breakpoint type> <line> <passcount> <target>
		//

		public ScheduledBreakpointInfo(String s)
			throws Result.Unexpected
		{
			// Fields in order are type, line, pass count, then the target to end of line.
			// Non-numeric line or pass count becomes -1.
			StringTokenizer t = new StringTokenizer(s);
			m_type = t.nextToken();

			String temp = t.nextToken();

			try {
				m_line = Integer.parseInt(temp);
			}
			catch (NumberFormatException e) {
				m_line = -1;
			}

				temp = t.nextToken();

			try {
					m_passcount = Integer.parseInt(temp);
			}
			catch (NumberFormatException e) {
				m_passcount = -1;
			}

			// to end of line (just in case blanks embedded in classpath)
			m_target = t.nextToken("\n");
		}
	}

	public static class Variable extends Value
	{
		public String m_name;
		public SigID m_declaredSigID;
		public boolean m_isArg;
		public boolean m_isFinal;

		public Variable(String s)
		{

			if (trace_parse) {
				System.out.println("Variable:" + s);
			}

			// For example, "12 A - x I 12 5" gives declared signature "12", m_isArg true,
			// m_isFinal false, name "x", then siglet 'I', sigID "12" and value " 5".
			StringTokenizer t = new StringTokenizer(s);
			m_declaredSigID = new SigID(t.nextToken());
			m_isArg = t.nextToken().equals("A");
			m_isFinal =  t.nextToken().equals("F");

			m_name = t.nextToken();
			super.parse(t);
		}

		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new Variable(s));
				s = t.nextToken();
			}
			return v;
		}
	}


	public static class MethodCall
	{
		public MethodID m_methodID;
		public int m_line;

		public StringTokenizer parseMethodCall(String s)
		{
			if (trace_parse) {
				System.out.println("parseMethodCall:" + s);
			}

			// The first token is the method ID and the second is the line. A non-numeric line
			// becomes -1. The tokenizer returned is positioned after the line, so subclasses can
			// keep reading the same line.
			StringTokenizer t = new StringTokenizer(s);
			m_methodID = new MethodID(t.nextToken());

			String temp = t.nextToken();

			try {
				m_line = Integer.parseInt(temp);
			}
			catch (NumberFormatException e) {
				m_line = -1;
			}
			return t;			// allow derived to parse remainder
		}
		MethodCall()
		{
		}
		public MethodCall(String s)
		{
			parseMethodCall(s);
		}
	}

	public static class Breakpoint extends MethodCall
	{
		public int m_passCount;

		public StringTokenizer parseBreakpoint(String s)
		{
			if (trace_parse) {
				System.out.println("parseBreakpoint:" + s);
			}

			StringTokenizer t = parseMethodCall(s);
			String temp = t.nextToken();

			try {
				m_passCount = Integer.parseInt(temp);
			}
			catch (NumberFormatException e) {
				m_passCount = -1;
			}

			return t;			// allow derived to parse remainder
		}

		public Breakpoint(String s)
		{
			// The no-argument MethodCall constructor parses nothing, so parseBreakpoint fills all
			// three fields from s.
			super();
			parseBreakpoint(s);
		}

		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new Breakpoint(s));
				s = t.nextToken();
			}
			return v;
		}
	}

	public static class MethodCallWithArgs extends MethodCall
	{
		public Vector m_args;

		public MethodCallWithArgs(String s, StringTokenizer t)
		{
			if (trace_parse) {
				System.out.println("MethodCallWithArgs:" + s);
			}

			// Only this call's own line is parsed here. Its arguments are the following lines of
			// the outer tokenizer t, read by Variable.parseList up to their own "$".
			parseMethodCall(s);		// will not parse any more stuff on line here
			m_args = Variable.parseList(t);
		}

		/**
		 * Each call consumes its own argument block, including that block's "$". The next token is
		 * therefore either the next call line or the list's closing "$". For example, lines "M1
		 * 10", "12 A - x I 12 5", "$", "M2 20", "$", "$" give two calls, one with a single
		 * argument and one with none.
		 */
		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new MethodCallWithArgs(s, t));
				s = t.nextToken();
			}
			return v;
		}
	}


	public static class Thread
	{
		public ThreadID m_tid;
		public String m_name;
		public String m_state;
		public int m_priority;
		public String m_txnLock;
		public String m_txnContext;
		public String m_pendingException;

		public Thread(String s)
		{
			// Order is thread ID, state, priority, transaction lock, transaction context and
			// pending exception, then the name to end of line, trimmed so names may contain
			// blanks. The priority token is parsed after all tokens are read, and non-numeric
			// becomes -1.
			StringTokenizer t = new StringTokenizer(s);
			m_tid = new ThreadID(t.nextToken());
			m_state = t.nextToken();

			String temp = t.nextToken();
			m_txnLock = t.nextToken();
			m_txnContext = t.nextToken();
			m_pendingException = t.nextToken();
			m_name = t.nextToken("\n");
			m_name = m_name.trim();

			try {
				m_priority = Integer.parseInt(temp);
			}
			catch (NumberFormatException e) {
				m_priority = -1;
			}
		}

		/**
		 * Each line up to "$" becomes one Thread.
		 */
		public static Vector parseList(StringTokenizer t)
		{
			Vector v = new Vector();
			String s = t.nextToken();

			while (!s.equals("$"))
			{
				v.addElement(new Thread(s));
				s = t.nextToken();
			}
			return v;
		}
	}

	//--------------------------------------------------------------------------
	//  Evaluate

	public static class Evaluate extends Result
	{
		// we want either an error, or the value.
		public Value m_value;

		public Evaluate(StringTokenizer results)
			throws Result.Unexpected
		{
			super();
			// startsWith lets the header line carry text after "$ev".
			Result.check(results.nextToken().startsWith("$ev"));

			if (parseStatus(results))
			{
				// On success exactly one value line follows the status.
				m_value = new Value(results.nextToken());
			}
		}
	}

	//--------------------------------------------------------------------------
	//  EvaluateFields

	public static class EvaluateFields extends Result
	{
		// we want either an error, or the value.
		public String m_object;
		public Vector m_fields;

		public EvaluateFields(StringTokenizer results)
			throws Result.Unexpected
		{
			super();
			String o = results.nextToken();
			Result.check(o.startsWith("$ef"));
			// Keeps the header text after the three-character prefix. For example, "$ef O9" gives
			// m_object " O9".
			m_object = o.substring(3);
			if (parseStatus(results))
			{
				m_fields = EvaluatedField.parseList(results);
			}
		}
	}

	//--------------------------------------------------------------------------
	//  EvaluateArrayItems

	public static class EvaluateArrayItems extends Result
	{
		// we want either an error, or the value.
		public String m_object;
		public Vector m_arrayItems;

		public EvaluateArrayItems(StringTokenizer results)
			throws Result.Unexpected
		{
			super();
			String o = results.nextToken();
			Result.check(o.startsWith("$ea"));
			m_object = o.substring(3);
			if (parseStatus(results))
			{
				// Array items are plain Value lines without a field ID, read up to "$".
				m_arrayItems = Value.parseList(results);
			}
		}
	}


	//--------------------------------------------------------------------------
	//  Locals

	public static class Locals extends Result
	{
		// we want either an error, or the value.
		public Vector m_vars;

		public Locals(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$lo"));

			if (parseStatus(results))
			{
				// Each local is a Variable line, read until "$".
				m_vars = Variable.parseList(results);
			}
		}
	}

	//--------------------------------------------------------------------------
	//  CallstackList

	public static class CallstackList extends Result
	{
		// we want either an error, or the value.
		public Vector m_methods;
		public int m_current;

		public CallstackList(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$kl"));

			if (parseStatus(results))
			{
				// This consumes the nested call-and-argument blocks through the closing "$". The
				// next line is the current frame index.
				m_methods = MethodCallWithArgs.parseList(results);

				String temp = results.nextToken();

				// Unlike most numeric fields here, a non-numeric index falls back to 0 instead of
				// -1, so getCurrent selects the first frame.
				try {
					m_current = Integer.parseInt(temp);
				}
				catch (NumberFormatException e) {
					m_current = 0;
				}
			}
		}

		public MethodCallWithArgs getCurrent()
		{
			// Returns null when the status was not "S", which leaves m_methods null, or when the
			// index is out of range. For example, 3 frames with m_current 3 give null.
			if ((m_methods != null) && (m_current >= 0) && (m_current < m_methods.size()))
			{
				return (MethodCallWithArgs)m_methods.elementAt(m_current);
			}
			else
			{
				return null;
			}
		}
	}

	//--------------------------------------------------------------------------
	//  ThreadList

	public static class ThreadList extends Result
	{
		// we want either an error, or the value.
		public Vector m_threads;
		public int m_current;

		public ThreadList(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$tl"));
			if (parseStatus(results))
			{
				// Threads are read through the closing "$", then the current-thread index. A
				// non-numeric index becomes 0.
				m_threads = Thread.parseList(results);
				String temp = results.nextToken();

				try {
					m_current = Integer.parseInt(temp);
				}
				catch (NumberFormatException e) {
					m_current = 0;
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	//  BreakpointList

	public static class BreakpointList extends Result
	{
		// we want either an error, or the value.
		public Vector m_bps;

		public BreakpointList(StringTokenizer results)
			throws Result.Unexpected
		{
			// Exact equality: a header with trailing text is rejected, unlike the startsWith
			// checks used elsewhere.
			Result.check(results.nextToken().equals("$bl"));
			if (parseStatus(results))
			{
				m_bps = Breakpoint.parseList(results);
			}
		}
	}


	public static class BreakpointSet extends Result
	{
		/**
		 * These letters are placed directly after "bml" or "bmf" by the doBreakpointSet methods.
		 */
		public static final String SET = "s";
		public static final String CLEAR = "c";
		public static final String TOGGLE = "t";

		public Breakpoint m_bp;
		public boolean m_set;

		public BreakpointSet(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$bm"));

			if (parseStatus(results))
			{
				// A Breakpoint line follows the status, then a line that sets m_set only when it
				// reads "set" in any case. Any other text leaves m_set false.
				m_bp = new Breakpoint(results.nextToken());
	        			m_set = results.nextToken().equalsIgnoreCase("set");
			}
		}
	}

	//--------------------------------------------------------------------------
	//  BreakpointScheduled

	public static class BreakpointScheduled extends Result
	{
		public ScheduledBreakpointID m_id;

		public BreakpointScheduled(StringTokenizer t)
			throws Result.Unexpected
		{
			// On success the line after the status is the new scheduled-breakpoint ID.
			Result.check(t.nextToken().startsWith("$bsf"));
			if (parseStatus(t))
				m_id = new ScheduledBreakpointID(t.nextToken());
		}
	}


	//--------------------------------------------------------------------------
	//  ScheduledBreakpointList

	public static class ScheduledBreakpointList extends Result
	{
		public Vector m_bps;

		public ScheduledBreakpointList(StringTokenizer results)
			throws Result.Unexpected
		{
			// The header must be exactly "$bsl".
			Result.check(results.nextToken().equals("$bsl"));
			if (parseStatus(results))
			{
				m_bps = ScheduledBreakpointID.parseList(results);
			}
		}
	}


	//--------------------------------------------------------------------------
	//  Exit

	public static class Exit extends Result
	{
		public Exit(StringTokenizer results)
			throws Result.Unexpected
		{
			super();
			// The status is read from the first reply line. The boolean result is dropped, and
			// callers read m_success and m_error instead.
			parseStatus(results);
		}
	}

	//--------------------------------------------------------------------------
	//  Comment

	public static class Comment extends Result
	{
		public String m_string;

		public Comment(String results)
			throws Result.Unexpected
		{
			super();
			Result.check(results.startsWith(";"));
			// The reply has no status line, so success is set directly once the ";" check passes.
			// m_error stays null.
			m_success = true;
			m_string = results;
		}
	}

	//--------------------------------------------------------------------------
	//  QuerySourcePaths

	public static class QuerySourcePaths extends Result
	{
		public Vector m_paths;

		public QuerySourcePaths(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$zs"));

			if (parseStatus(results))
			{
				m_paths = new Vector();
				String s = results.nextToken();

				while (!s.equals("$"))
				{
					m_paths.addElement(s);
					s = results.nextToken();
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	//  QuerySourceFile

	public static class QuerySourceFile extends Result
	{
		public String m_fileName;
		public int m_fileLength;
		public int m_mtime;

		public QuerySourceFile(StringTokenizer results)
			throws Result.Unexpected
		{
			Result.check(results.nextToken().startsWith("$zfq"));

			if (parseStatus(results))
			{
				// The file name is one whole line, so blanks in it are kept.
				m_fileName = results.nextToken();

				String temp = results.nextToken();

				try {
					// A non-numeric length or modification time becomes -1.
					m_fileLength = Integer.parseInt(temp);
				}
				catch (NumberFormatException e) {
					m_fileLength = -1;
				}

				temp = results.nextToken();
				try {
					m_mtime = Integer.parseInt(temp);
				}
				catch (NumberFormatException e) {
					m_mtime = -1;
				}
			}
		}
	}
	public MethodInfo getMethodInfo(MethodID methodID)
	{
		// reply: $im, then name signature classID native static final visibility noLocals
		try {
			// Sends "im " and the raw method ID. The reply is a "$im" header line, then one info
			// line that MethodInfo splits on whitespace.
			writeStringX("im " + methodID);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$im"));
			return new MethodInfo(results.nextToken());
		}
		catch (java.util.NoSuchElementException e) {
			// Ten "?" tokens are more than any Info constructor here reads, so a failed query
			// still returns a usable object. For MethodInfo that means every string is "?" and
			// every flag is false.
			return new MethodInfo("? ? ? ? ? ? ? ? ? ?");
		}
	}

	public ScheduledBreakpointInfo getScheduledBreakpointInfo(ScheduledBreakpointID id)
	{
		// reply: $ib, then type line passcount target
		try {
			// Sends "ib " and the raw ID. The reply is a "$ib" header line, then type, line, pass
			// count and target on one line.
			writeStringX("ib " + id);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$ib"));
			return new ScheduledBreakpointInfo(results.nextToken());
		}
		catch (java.util.NoSuchElementException e) {
			// With this fallback the line and pass count are -1, because "?" is not numeric, and
			// the target is the remaining " ? ? ? ? ? ? ?".
			return new ScheduledBreakpointInfo("? ? ? ? ? ? ? ? ? ?");
		}
	}


	public ClassInfo getClassInfo(ClassID className, boolean rereadFile)
	{
		// something like $ic name superclassID version? interface? visibility
		try {
			// rereadFile is appended as Java boolean text, giving for example "ic C7 true".
			writeStringX("ic " + className + " " + rereadFile);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$ic"));
			return new ClassInfo(results.nextToken());
		}
		catch (java.util.NoSuchElementException e) {
			// The fallback gives name, version, visibility and source name "?", a ClassID of "?",
			// and all flags false.
			return new ClassInfo("? ? ? ? ? ? ? ? ? ?");
		}
	}

	public FieldInfo getFieldInfo(FieldID fieldID)
	{
		// reply: $if, then name signature static final visibility
		try {
			// Sends "if " and the raw field ID. A short info line throws inside the try and falls
			// through to the placeholder FieldInfo.
			writeStringX("if " + fieldID);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$if"));
			return new FieldInfo(results.nextToken());
		}
		catch (java.util.NoSuchElementException e) {
			return new FieldInfo("? ? ? ? ? ? ? ? ? ?");
		}
	}
	public String getFieldValue(FieldID fieldID, ObjectID objectID)
	{
		// something like $iv SIGLET SIGID VALUE
		try {
			// The object ID comes before the field ID. The reply's second line is returned
			// unparsed, in the siglet-sigID-value form that Value(String) accepts. The method
			// returns null on any failure.
			writeStringX("iv " + objectID + " " + fieldID);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$iv"));
			return results.nextToken();
		}
		catch (java.util.NoSuchElementException e) {
			return null;
		}
	}

	public SigInfo getSigInfo(SigID sigID, boolean dereferencePointer)
	{
		// something like $is signature typenames
		try {
			// The boolean is appended as "true" or "false". The reply's second line gives the
			// signature and type name.
			writeStringX("is " + sigID  + " " + dereferencePointer);
			String retstr = readStringX();
			Result.check(retstr != null);
			StringTokenizer results = new StringTokenizer(retstr, "\n");

			Result.check(results.nextToken().startsWith("$is"));
			return new SigInfo(results.nextToken());
		}
		catch (java.util.NoSuchElementException e) {
			// The fallback gives "?" for both the signature and the type name.
			return new SigInfo("? ? ? ? ? ? ? ? ? ?");
		}
	}


	// target host

	InetAddress m_host;

}
