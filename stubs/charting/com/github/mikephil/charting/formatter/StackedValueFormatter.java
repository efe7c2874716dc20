// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: formats the value labels of a bar chart with a
// fixed number of decimals and a suffix.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class StackedValueFormatter {

    private final boolean drawWholeStack;
    private final String suffix;
    private final DecimalFormat format;

    /**
     * @param drawWholeStack true to label every segment of a stacked bar with its own value,
     *                       false to label only the stack total above the bar
     * @param suffix         text put after each value, e.g. a unit
     * @param decimals       number of decimals shown
     */
    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        this.drawWholeStack = drawWholeStack;
        this.suffix = suffix == null ? "" : suffix;
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        this.format = new DecimalFormat(pattern.toString());
    }

    public boolean isDrawWholeStack() {
        return drawWholeStack;
    }

    public String getFormattedValue(float value) {
        return format.format(value) + suffix;
    }
}
