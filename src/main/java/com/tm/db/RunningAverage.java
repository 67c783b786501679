/*
 * Keeps a running sum and count; average is NaN until the first add, then sum divided by count.
 */
package com.tm.db;

public final class RunningAverage {
	private double	sum	= 0.;
	private int	count	= 0;

	public final double average() {
		return (count > 0) ? sum / ((double) count * 1.) : Double.NaN;
	}

	public final void add(final double d) {
		sum += d;
		++count;
	}

	@Override
	public final String toString() {
		StringBuilder name = new StringBuilder("Average{");
		name.append("sum=");
		name.append(sum);
		name.append(", count=");
		name.append(count);
		name.append(", avg=");
		name.append(average());
		name.append("}");
		return name.toString();
	}
}
