/*
 * Stand-in for aiCharts' ChartView: written from the app's calls, not the real library. A plain View
 * that draws nothing; it keeps its palette, its areas and the series it is given.
 */
package com.artfulbits.aiCharts;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartSeries;

public class ChartView extends View {

	private final List<ChartArea> areas = new ArrayList<ChartArea>();
	private final List<ChartSeries> series = new ArrayList<ChartSeries>();
	private ChartPalette palette = null;

	public ChartView(Context context) {
		super(context);
	}

	public void setPalette(ChartPalette palette) {
		this.palette = palette;
	}

	/** Adds a new area, named "Area1", "Area2"... in order. */
	public ChartArea addArea() {
		ChartArea area = new ChartArea("Area" + (areas.size() + 1));
		areas.add(area);
		return area;
	}

	/** The chart's series; the app adds to this list. */
	public List<ChartSeries> getSeries() {
		return series;
	}
}
