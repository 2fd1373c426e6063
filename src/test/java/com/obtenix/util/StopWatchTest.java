/*
 * Checks that each lap, on an instance or on the static watch, measures from the previous lap,
 * while the totals keep counting from the start.
 */
package com.obtenix.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StopWatchTest
{
    @Test
    public void lapsRestartAndTheTotalRunsOn() throws InterruptedException
    {
        StopWatch oWatch = new StopWatch();
        // The static watch is shared by the whole class, so it is reset here to start with this
        // test.
        StopWatch.resetStatic();
        Thread.sleep(30);
        long lLap1 = oWatch.getElapsedTime();
        long lStaticLap1 = StopWatch.getStaticElapsedTime();
        Thread.sleep(10);
        long lLap2 = oWatch.getElapsedTime();
        long lStaticLap2 = StopWatch.getStaticElapsedTime();
        assertTrue(lLap1 >= 30 && lLap2 >= 10 && lStaticLap1 >= 30 && lStaticLap2 >= 10);
        // a lap that did not restart would count the first 30 ms twice
        assertTrue(oWatch.getTotalTime() >= lLap1 + lLap2);
        assertTrue(StopWatch.getStaticTotalTime() >= lStaticLap1 + lStaticLap2);
    }
}
