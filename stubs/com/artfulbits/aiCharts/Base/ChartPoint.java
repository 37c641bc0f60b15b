/*
 * Stand-in for aiCharts' ChartPoint: written from the app's calls, not the real library. One point of
 * a series: x, y and its label.
 */
package com.artfulbits.aiCharts.Base;

public class ChartPoint {

	private final double x;
	private final double y;
	private String label = null;

	public ChartPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
