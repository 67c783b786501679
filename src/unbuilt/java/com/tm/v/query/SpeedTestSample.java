/*
 * Plain public fields for one labelled statistic: its range, average, median, count, unit and
 * category.
 */
package com.tm.v.query;

import com.tm.network.probe.PingTask;

public final class SpeedTestSample
{
	public String   label;
	public String   description;
	public double   minValue;
	public double   maxValue;
	public double   average;
	public double   median;
	public int      count;
	public String   unit;
	public PingTask category;
}
