package com.obtenix.util;

/**
 * Example: times a few steps with a stop watch of its own (a lap each, then the total) while the
 * static timer, shared by every caller, times the whole run.
 */
public class StopWatchExample {
  public static void main(String[] args) throws InterruptedException {
    StopWatch.resetStatic();
    StopWatch watch = new StopWatch();

    Thread.sleep(100);
    watch.printlnElapsedTime("sleep 100 ms");

    long sum = 0;
    for (int i = 0; i < 50000000; i++) {
      sum += i % 7;
    }
    watch.printlnElapsedTime("add up 50,000,000 numbers (" + sum + ")");

    Thread.sleep(50);
    watch.printlnElapsedTime("sleep 50 ms");
    watch.printlnTotalTime("total of the three steps");

    StopWatch.printlnStaticElapsedTime("static timer, first lap");
    StopWatch.printlnStaticTotalTime("static timer, total");
  }
}
