/*
 * Holds three public, mutable numbers that give a rate as downloadedSize over curTime minus
 * startTime; for example 2,000,000 bytes over 2,000 ms is 1,000,000 bytes per second.
 */
package com.valbelix.sty.entity;

/**
 * One measurement of a download speed test: the bytes received between startTime and curTime
 * (both System.currentTimeMillis()). The tester only reports a result once curTime is at least one
 * second after startTime.
 */
public class TestSpeedResult {
    /**
     * Fields are public and writable, so a holder may update one object in place between readings.
     */
    public long startTime;
    public long curTime;
    public long downloadedSize;

    public TestSpeedResult(long startTime, long curTime, long downloadedSize) {
        this.startTime = startTime;
        this.curTime = curTime;
        this.downloadedSize = downloadedSize;
    }
}
