/*
 * Abstract holder for LineStyle.Exception, a checked exception with an optional message.
 */
package com.obtenix.dgn;

public abstract class LineStyle
{
  public static class Exception extends java.lang.Exception {
      public Exception () {
      }
      public Exception (String message) {
              super (message);
      }
  }

}
