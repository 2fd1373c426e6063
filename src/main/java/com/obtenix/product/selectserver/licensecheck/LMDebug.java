/*
 * Prints a line to standard output only when its flag is true.
 */
package com.obtenix.product.selectserver.licensecheck;

public class LMDebug
{
  LMDebug() { }

  public static void println( boolean flag, String text)
  {
    if (flag) 
      System.out.println( text);
  }
};
