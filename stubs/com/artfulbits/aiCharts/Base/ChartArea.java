/*
 * Stand-in for aiCharts' ChartArea: written from the app's calls, not the real library. A named area
 * of a ChartView that series are bound to by name.
 */
package com.artfulbits.aiCharts.Base;

public class ChartArea {

	private final String name;

	public ChartArea(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
