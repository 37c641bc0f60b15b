/*
 * Stand-in for aiCharts' ChartSeries: written from the app's calls, not the real library. A named
 * series of a chart type: it keeps its points, whether labels show and the name of its area.
 */
package com.artfulbits.aiCharts.Base;

import java.util.ArrayList;
import java.util.List;

import com.artfulbits.aiCharts.Types.ChartTypes;

public class ChartSeries {

	private final String name;
	private final ChartTypes type;
	private final List<ChartPoint> points = new ArrayList<ChartPoint>();
	private boolean showLabel = false;
	private String area = null;

	public ChartSeries(String name, ChartTypes type) {
		this.name = name;
		this.type = type;
	}

	/** The series' points; the app adds to this list. */
	public List<ChartPoint> getPoints() {
		return points;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	/** Binds the series to the area of that name. */
	public void setArea(String area) {
		this.area = area;
	}
}
