/*
 * Part of the stand-in debuggee (see StandInDebuggee): the wire protocol's IDs, value lines and
 * expressions for the JDI mirrors of one target VM. Classes, methods and fields get IDs "c<n>",
 * "m<n>" and "f<n>"; a signature is its own ID; a thread's ID is its unique ID.
 */
package standin;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Accessible;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.CharValue;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Mirrors
{
    private List<Object>          m_mirrors = new ArrayList<Object>();
    private Map<Object, String>   m_ids = new HashMap<Object, String>();

    /* Thrown when an expression cannot be evaluated; the message is one line for the client. */
    static class EvalException extends Exception
    {
        EvalException(String msg)
        {
            super(msg);
        }
    }

    /* A value with the signature it was declared with (for null values). */
    static class Typed
    {
        Value   m_value;
        String  m_sig;

        Typed(Value value, String sig)
        {
            m_value = value;
            m_sig = sig;
        }
    }

    //--------------------------------------------------------------------------
    // IDs

    String id(Object mirror)
    {
        if (mirror == null)
            return "-";
        String id = m_ids.get(mirror);
        if (id == null)
        {
            id = (mirror instanceof Method ? "m" : mirror instanceof Field ? "f" : "c") + m_mirrors.size();
            m_mirrors.add(mirror);
            m_ids.put(mirror, id);
        }
        return id;
    }

    /** The mirror of an ID of the given kind ('c', 'm' or 'f'), or null. */
    Object mirror(String id, char kind)
    {
        try
        {
            Object mirror = m_mirrors.get(Integer.parseInt(id.substring(1)));
            if (id.equals(m_ids.get(mirror)) && id.charAt(0) == kind)
                return mirror;
        }
        catch (RuntimeException e)
        {
        }
        return null;
    }

    String methodLine(Location loc)
    {
        return id(loc.method()) + " " + loc.lineNumber();
    }

    //--------------------------------------------------------------------------
    // info lines

    static String visibility(Accessible a)
    {
        return a.isPublic() ? "P" : a.isProtected() ? "O" : a.isPrivate() ? "R" : "K";
    }

    static String flag(boolean on, String letter)
    {
        return on ? letter : "-";
    }

    String methodInfo(Method m)
    {
        boolean noLocals;
        try
        {
            m.variables();
            noLocals = false;
        }
        catch (AbsentInformationException e)
        {
            noLocals = true;
        }
        return m.name() + " " + m.signature() + " " + id(m.declaringType()) + " " + flag(m.isNative(), "N") + " "
            + flag(m.isStatic(), "S") + " " + flag(m.isFinal(), "F") + " " + visibility(m) + " " + flag(noLocals, "N");
    }

    String classInfo(ReferenceType t, String sourceName)
    {
        ReferenceType sup = (t instanceof ClassType) ? ((ClassType) t).superclass() : null;
        int version;
        try
        {
            version = t.majorVersion();
        }
        catch (UnsupportedOperationException e)
        {
            version = 0;
        }
        return t.name() + " " + id(sup) + " " + version + " " + flag(t instanceof InterfaceType, "I") + " "
            + visibility(t) + " " + flag(t.isFinal(), "F") + " - " + sourceName;
    }

    String fieldInfo(Field f)
    {
        return f.name() + " " + f.signature() + " " + flag(f.isStatic(), "S") + " " + flag(f.isFinal(), "F") + " " + visibility(f);
    }

    /** The class's source path relative to a source folder, e.g. "standin/sample/Sample.java", or ".". */
    static String sourcePath(ReferenceType t)
    {
        try
        {
            return t.sourcePaths(null).get(0);
        }
        catch (AbsentInformationException e)
        {
            return ".";
        }
    }

    //--------------------------------------------------------------------------
    // signatures

    /** The type name of a signature: "I" gives "int", "[Ljava/lang/String;" "java.lang.String[]", "(IJ)V" "(int,long)". */
    static String typeName(String sig)
    {
        if (sig.startsWith("("))
        {
            StringBuilder b = new StringBuilder("(");
            int i = 1;
            while (sig.charAt(i) != ')')
            {
                int end = i;
                while (sig.charAt(end) == '[')
                    end++;
                end = (sig.charAt(end) == 'L') ? sig.indexOf(';', end) + 1 : end + 1;
                b.append(i > 1 ? "," : "").append(typeName(sig.substring(i, end)));
                i = end;
            }
            return b.append(")").toString();
        }
        switch (sig.charAt(0))
        {
            case 'Z': return "boolean";
            case 'B': return "byte";
            case 'C': return "char";
            case 'S': return "short";
            case 'I': return "int";
            case 'J': return "long";
            case 'F': return "float";
            case 'D': return "double";
            case 'V': return "void";
            case '[': return typeName(sig.substring(1)) + "[]";
            case 'L': return sig.substring(1, sig.indexOf(';')).replace('/', '.');
        }
        return sig;
    }

    //--------------------------------------------------------------------------
    // values

    /** A value line: "<siglet> <sigID> <text>". */
    static String valueLine(Typed t)
    {
        Value v = t.m_value;
        if (v == null)
            return "- " + t.m_sig + " null";
        String sig = v.type().signature();
        char siglet = (v instanceof ArrayReference) ? '[' : (v instanceof ObjectReference) ? 'L' : sig.charAt(0);
        return siglet + " " + sig + " " + text(v);
    }

    static String text(Value v)
    {
        if (v instanceof StringReference)
            return quote(((StringReference) v).value(), '"');
        if (v instanceof ArrayReference)
        {
            ArrayReference a = (ArrayReference) v;
            String component = typeName(((ArrayType) a.type()).componentSignature());
            return component + "[" + a.length() + "] (id=" + a.uniqueID() + ")";
        }
        if (v instanceof ObjectReference)
            return v.type().name() + " (id=" + ((ObjectReference) v).uniqueID() + ")";
        if (v instanceof CharValue)
            return quote(v.toString(), '\'');
        return v.toString();
    }

    /* Quotes a text on one line of ASCII, cut after 200 characters. */
    static String quote(String s, char q)
    {
        StringBuilder b = new StringBuilder().append(q);
        for (int i = 0; i < s.length() && i < 200; i++)
        {
            char c = s.charAt(i);
            if (c == '\n')
                b.append("\\n");
            else if (c == '\r')
                b.append("\\r");
            else if (c == '\t')
                b.append("\\t");
            else if (c < ' ' || c > '~')
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append(s.length() > 200 ? "..." : "").append(q).toString();
    }

    //--------------------------------------------------------------------------
    // expressions: a name (local, field of this, static field), this, field access and indexing

    private static final Pattern FIRST = Pattern.compile("\\s*([\\w$]+)");
    private static final Pattern NEXT = Pattern.compile("\\s*(?:\\.\\s*([\\w$]+)|\\[\\s*(\\d+)\\s*\\])");

    Typed evaluate(String expr, StackFrame frame) throws EvalException
    {
        Matcher m = FIRST.matcher(expr);
        if (!m.lookingAt())
            throw new EvalException("cannot evaluate: " + expr);
        Typed t = name(m.group(1), frame);
        int pos = m.end();
        m = NEXT.matcher(expr);
        while (expr.substring(pos).trim().length() > 0)
        {
            m.region(pos, expr.length());
            if (!m.lookingAt())
                throw new EvalException("cannot evaluate: " + expr);
            t = (m.group(1) != null) ? field(t, m.group(1)) : element(t, Integer.parseInt(m.group(2)));
            pos = m.end();
        }
        return t;
    }

    private Typed name(String name, StackFrame frame) throws EvalException
    {
        ObjectReference self = frame.thisObject();
        if (name.equals("this"))
        {
            if (self == null)
                throw new EvalException("no this in a static method");
            return new Typed(self, self.type().signature());
        }
        try
        {
            LocalVariable var = frame.visibleVariableByName(name);
            if (var != null)
                return new Typed(frame.getValue(var), var.signature());
        }
        catch (AbsentInformationException e)
        {
        }
        ReferenceType type = (self != null) ? self.referenceType() : frame.location().declaringType();
        Field f = type.fieldByName(name);
        if (f == null)
            throw new EvalException("unknown name: " + name);
        return new Typed(f.isStatic() ? type.getValue(f) : self.getValue(f), f.signature());
    }

    private Typed field(Typed t, String name) throws EvalException
    {
        if (t.m_value instanceof ArrayReference && name.equals("length"))
            return new Typed(t.m_value.virtualMachine().mirrorOf(((ArrayReference) t.m_value).length()), "I");
        if (!(t.m_value instanceof ObjectReference))
            throw new EvalException("not an object: " + (t.m_value == null ? "null" : t.m_value.toString()) + "." + name);
        ObjectReference o = (ObjectReference) t.m_value;
        Field f = o.referenceType().fieldByName(name);
        if (f == null)
            throw new EvalException("no field " + name + " in " + o.referenceType().name());
        return new Typed(o.getValue(f), f.signature());
    }

    private Typed element(Typed t, int index) throws EvalException
    {
        if (!(t.m_value instanceof ArrayReference))
            throw new EvalException("not an array: [" + index + "]");
        ArrayReference a = (ArrayReference) t.m_value;
        if (index >= a.length())
            throw new EvalException("index " + index + " out of bounds for length " + a.length());
        return new Typed(a.getValue(index), ((ArrayType) a.type()).componentSignature());
    }
}
