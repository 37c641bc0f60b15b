/*
 * Stand-in for aiCharts' ChartPalette: written from the app's calls, not the real library. Only the
 * palette the app names; the stand-in draws nothing, so it holds no colours.
 */
package com.artfulbits.aiCharts.Base;

public enum ChartPalette {
	OpenOffice
}
