package com.ixlevel.advancedrestarter.TPS;

/**
 * Samples the server's ticks per second. The plugin runs it every 20 ticks, so each run divides
 * those 20 ticks by the real seconds that passed since the previous run.
 */
public class TPS implements Runnable {

    //Latest figure, the nominal 20 until the first measurement
    private static double LatestTPS = 20;

    //System.nanoTime() of the previous run, 0 before the first
    private long LastRunNanos;

    @Override
    public void run() {
        long now = System.nanoTime();
        if (LastRunNanos != 0) {
            LatestTPS = 20 / ((now - LastRunNanos) / 1_000_000_000.0);
        }
        LastRunNanos = now;
    }

    //Returns the latest ticks per second
    public static double getTPS() {
        return LatestTPS;
    }
}
