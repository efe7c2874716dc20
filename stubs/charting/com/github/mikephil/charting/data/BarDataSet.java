// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: a labelled list of bars and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<BarEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    /**
     * Colours in the order they are used: one per stack segment from the bottom up for stacked
     * entries, one per entry otherwise, repeated when there are fewer colours.
     */
    public void setColors(int... colors) {
        this.colors.clear();
        if (colors != null) {
            for (int color : colors) {
                this.colors.add(color);
            }
        }
        if (this.colors.isEmpty()) {
            this.colors.add(DEFAULT_COLOR);
        }
    }

    public int getColor(int index) {
        return colors.get(Math.floorMod(index, colors.size()));
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels == null ? new String[0] : labels.clone();
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
