/*
 * Stand-in for aiCharts' ChartTypes: written from the app's calls, not the real library. Only the
 * chart type the app names.
 */
package com.artfulbits.aiCharts.Types;

public enum ChartTypes {
	Pie
}
