/*
 * Immutable holder for summary statistics of a numeric series: count, mean, extremes, median and
 * quartiles, plus the range of values counted as regular and the range and count of outliers.
 */
package com.lanmeno.log.gui.model;

public final class DataSeriesStatistics {

    public final int numberOfElements;
    public final double mean;
    public final double max;
    public final double min;
    public final double median;
    public final double q1;
    public final double q3;

    public final double minRegularValue;
    public final double maxRegularValue;

    public final double minOutlier;
    public final double maxOutlier;
    public final int numberOfOutliers;


    /**
     * The constructor only stores what the caller computed; nothing here checks that min <= q1 <=
     * median <= q3 <= max or that the outlier count matches.
     */
    public DataSeriesStatistics(int numberOfElements, double mean, double max, double min,
                                double median, double q1, double q3, double minRegularValue,
                                double maxRegularValue, double minOutlier, double maxOutlier,
                                int numberOfOutliers) {
        this.numberOfElements = numberOfElements;
        this.mean = mean;
        this.max = max;
        this.min = min;
        this.median = median;
        this.q1 = q1;
        this.q3 = q3;
        this.minRegularValue = minRegularValue;
        this.maxRegularValue = maxRegularValue;
        this.minOutlier = minOutlier;
        this.maxOutlier = maxOutlier;
        this.numberOfOutliers = numberOfOutliers;
    }

}
