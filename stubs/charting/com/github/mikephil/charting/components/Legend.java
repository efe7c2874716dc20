// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: the chart's legend. While enabled, the chart
// draws one coloured square and label per data set (per stack label for stacked data) below the
// x axis labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
