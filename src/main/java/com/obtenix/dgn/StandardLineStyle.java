package com.obtenix.dgn;

//-------------------------------------------------------------
//    The StandardLineStyle class defines one of the 8
//    available Microstation line styles.
//
//    Objects of this class may not be created by the user.
//
//-------------------------------------------------------------
public class StandardLineStyle extends LineStyle
{
    /**
     * getIndex() returns these eight values for the eight styles.
     */
    public static final int SOLID                  = 0;
    public static final int DOT                    = 1;
    public static final int MEDIUM_DASH            = 2;
    public static final int LARGE_DASH             = 3;
    public static final int DASH_DOT               = 4;
    public static final int SMALL_DASH             = 5;
    public static final int DOT_DASH_DOT           = 6;
    public static final int LARGE_DASH_SMALL_DASH  = 7;

    private final int m_iIndex;

    //----------------------------------------------------------------
    //
    //           Constructor, only used internally.
    //
    //----------------------------------------------------------------
    StandardLineStyle(int index)
    {
        // The index is stored as given, with no check against the 0 to 7 constants above.
        m_iIndex = index;
    }

    public String toString()
    {
        // Only the digits are returned. For example, LARGE_DASH prints "3".
        return Integer.toString(m_iIndex);
    }

    public int getIndex() {return m_iIndex;}

}
