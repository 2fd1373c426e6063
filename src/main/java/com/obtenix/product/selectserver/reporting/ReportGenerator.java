package com.obtenix.product.selectserver.reporting;

// Prints the Java runtime details and the command-line arguments it was started with.
public class ReportGenerator {

   public static void main(String[] args) {

      System.out.println(">>>> Java Version : " + System.getProperty("java.version"));
      System.out.println(">>>> Java Vendor  : " + System.getProperty("java.vendor"));
      System.out.println(">>>> Sample.class started successfully with " + args.length + " argument(s)");

      // With no arguments the loop is skipped and only the three header lines print.
      for (int i = 0; i < args.length; i++) {
         System.out.println(">>>> args [" + i  + "] : " + args[i]);
      }
   }
}
