package com.obtenix.util;

/**
 * Utility class for reporting elapsed time.
 */
public class StopWatch {
  /**
   * Each instance keeps its own start and lap times. The static fields form one timer shared by
   * every caller.
   */
  private long m_lStartTime;
  private long m_lLastTime;
  /**
   * These stay 0 until resetStatic is called, so before that the static times count from the
   * epoch.
   */
  private static long s_lStartTime;
  private static long s_lLastTime;

 /**
  * Construct a StopWatch object, initialized to the current system 
  * time.
  */
  public StopWatch() {
    reset();
  }

 /**
  * Resets the stop watch to the current system time.
  */
  public void reset() {
    // Both fields take one reading, so the first lap and the total start at the same instant.
    m_lStartTime = m_lLastTime = System.currentTimeMillis();
  }

 /**
  * Prints the elapsed time since the last lap or reset and starts
  * a new lap.
  */
  public void printlnElapsedTime(String strMsg) {
    System.out.println(strMsg + ": " + getElapsedTime() + "ms");
  }

 /**
  * Returns the elapsed time since the last lap or reset and starts
  * a new lap.
  */
  public long getElapsedTime() {
    long lCurrentTime = System.currentTimeMillis();
    // This is wall-clock time, so a change to the system clock can make the result negative or too
    // large.
    long lElapsedTime = lCurrentTime - m_lLastTime;
    m_lLastTime = lCurrentTime;
    return lElapsedTime; 
  }

 /**
  * Prints the total elapsed time since the stop watch was 
  * reset, but does not reset it.
  */
  public void printlnTotalTime(String strMsg) {
    System.out.println(strMsg + ": " + getTotalTime() + "ms");
  }
 
 /** 
  * Gets the total elapsed time and leaves the stop watch running.
  */
  public long getTotalTime() {
    return System.currentTimeMillis() - m_lStartTime;
  }
 
 /**
  * Resets the static stop watch to the current system time. 
  */
  public static void resetStatic() {
    s_lStartTime = s_lLastTime = System.currentTimeMillis();
  }

 /** 
  * Prints the elapsed time since the last lap or reset of the static
  * stop watch and starts a new lap.
  */
  public static void printlnStaticElapsedTime(String strMsg) {
    System.out.println(strMsg + ": " + getStaticElapsedTime() + "ms");
  }
 
 /**
  * Gets the elapsed time and starts a new lap.
  */
  public static long getStaticElapsedTime() {
    // Like getElapsedTime, reading the time also starts a new lap.
    long lCurrentTime = System.currentTimeMillis();
    long lElapsedTime = lCurrentTime - s_lLastTime;
    s_lLastTime = lCurrentTime;
    return lElapsedTime; 
  }
 
 /**
  * Prints the total elapsed time since the stop watch was 
  * reset, but does not reset it.
  */
  public static void printlnStaticTotalTime(String strMsg) {
    System.out.println(strMsg + ": " + getStaticTotalTime() + "ms");
  }
 
 /**
  * Gets the total elapsed time and leaves the stop watch running.
  */
  public static long getStaticTotalTime() {
    return System.currentTimeMillis() - s_lStartTime;
  }
}
