// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: the data sets a bar chart draws and how their
// bars and value labels look.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.StackedValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;
    private float valueTextSize = 9f;
    private float barWidth = 0.85f;
    private StackedValueFormatter valueFormatter = null;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>();
        if (dataSets != null) {
            for (BarDataSet set : Arrays.asList(dataSets)) {
                if (set != null) {
                    this.dataSets.add(set);
                }
            }
        }
    }

    /**
     * Size of the value labels in dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /**
     * Width of each bar in x axis units.
     */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Kept for callers; the stand-in never highlights bars.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueFormatter(StackedValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * The formatter for value labels, or null when none was set (the chart then uses its own).
     */
    public StackedValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /**
     * Number of entries in all data sets together.
     */
    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
