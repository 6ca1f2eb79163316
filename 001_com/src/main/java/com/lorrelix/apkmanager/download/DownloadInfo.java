/*
 * Holds the progress counts and rate of a download and derives a rounded percentage.
 */
package com.lorrelix.apkmanager.download;

public class DownloadInfo {
    public long rate;
    public long total;
    public long sofar;

    public DownloadInfo(long rate, long total, long sofar) {
        this.rate = rate;
        this.total = total;
        this.sofar = sofar;
    }

    public DownloadInfo() {
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "total=" + total +
                ",sofar=" + sofar +
                ",rate=" + rate +
                '}';
    }

    /**
     * Rounds half up: 1 of 3 gives 33.3 + 0.5, so 33; 1 of 200 gives 1; total 0 gives 0.
     */
    public int getProgress() {
        return total != 0 ? (int) ((float) sofar * 100 / total + 0.5f) : 0;
    }
}
