/*
 * Limits speed updates to one per interval, where the interval in milliseconds is 1000 divided by
 * the constructor argument, and computes bytes per second at each update.
 */
package com.lorrelix.apkmanager.task;

// Not thread safe
public class SpeedMeter {
    private long intervalMillis;
    private long lastTickMillis;
    private long lastBytes;
    private long speedBytesPerSec;

    public SpeedMeter(int speedRateInKB) {
        this.intervalMillis = (long) (1000.0 / speedRateInKB);
        this.lastTickMillis = System.currentTimeMillis();
    }

    public boolean shouldUpdate(long sofarBytes) {
        long deltaBytes = sofarBytes - lastBytes;
        long ms = System.currentTimeMillis();
        if (ms - this.lastTickMillis >= this.intervalMillis) {
            lastTickMillis = ms;
            this.lastBytes = sofarBytes;
            // Scales by the nominal interval rather than the elapsed time: with a 250 ms interval
            // and 51200 new bytes, the speed is 204800 bytes per second.
            this.speedBytesPerSec = (long) (deltaBytes * 1000.0 / intervalMillis);
            return true;
        }
        return false;
    }

    public long getSpeed() {
        return speedBytesPerSec;
    }
}
