package com.lannevel.adx.sdk.entity;

/** Outcome of a bidding comparison: a non-empty source settles on reportCpm (yuan) as the price to report. */
public class BiddingReportData {
    private final String source;
    private final double reportCpm;

    /**
     * Immutable: both values are fixed at construction.
     */
    public BiddingReportData(String source, double reportCpm) {
        this.source = source;
        this.reportCpm = reportCpm;
    }

    public String getSource() {
        return source;
    }

    /**
     * A value of 12.5 means 12.5 yuan per thousand.
     */
    public double getReportCpm() {
        return reportCpm;
    }
}
