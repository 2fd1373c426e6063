package com.obtenix.tools.debugger;

// =======================================================================================
// @class VariableDebugInformation
// =======================================================================================
public class VariableDebugInformation
{
    // members
    String m_name;
    String m_qualifier;
    Object m_value;
    String m_dataType;
    char m_siglet;

    // constants
    static final String PlaceHolder = "EXPANSION-PLACE-HOLDER";

    // public constructor
    public VariableDebugInformation( String name, String qualifier, Object value, String dataType, char siglet )
    {
        m_name = name;
        m_qualifier = qualifier;
        m_value = value;
        m_dataType = dataType;
        m_siglet = siglet;
    }

    // @mfunc Get the name of the variable.
    public String getName()
    {
        return ( m_name );
    }

    // @mfunc Get the qualifying name associated with the variable.
    public String getQualifier()
    {
        return ( m_qualifier );
    }

    // @mfunc Get the value object of the variable.
    public Object getValue()
    {
        return ( m_value );
    }

    // @mfunc Set the value object of the variable.
    public void setValue( Object value )
    {
        m_value = value;
    }

    // @mfunc Get the formatted value object of the variable.
    public String getFormattedValue()
    {
        // Plain toString with no further formatting. A null value throws NullPointerException.
        return ( m_value.toString() );
    }

    // @mfunc Get the data type of the variable.
    public String getDataType()
    {
        return ( m_dataType );
    }

    // @mfunc Set the data type of the variable.
    public void setDataType( String dataType )
    {
        m_dataType = dataType;
    }

    // @mfunc Get the column object for the variable.
    public String getColumn( int columnIndex )
    {
        // Column 0 is the value. Any other index, including a negative one, gives the data type.
        if ( columnIndex == 0 )
        {
            return ( getFormattedValue() );
        }
        else
        {
            return ( getDataType() );
        }
    }

    // @mfunc Get the full object variable reference.
    public String getObjectReference()
    {
        String str = null;
        // A null or empty qualifier gives the bare name. Otherwise the result is qualifier + "." +
        // name, so qualifier "a.b" with name "c" gives "a.b.c".
        if ( m_qualifier == null || m_qualifier.length() == 0 )
        {
            str = m_name;
        }
        else
        {
            str = m_qualifier + "." + m_name;
        }
        return ( str );
    }

    // @mfunc Get the variable siglet.
    public char getSiglet()
    {
        return ( m_siglet );
    }

    // @mfunc Set the variable siglet.
    public void setSiglet( char siglet )
    {
        m_siglet = siglet;
    }
}
