// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: one bar, either a single value or a stack of
// values drawn from 0 upward.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float x;
    private final float y;
    private final float[] yVals;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
        this.yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.yVals = vals == null ? null : vals.clone();
        float sum = 0f;
        if (vals != null) {
            for (float v : vals) {
                sum += v;
            }
        }
        this.y = sum;
    }

    public float getX() {
        return x;
    }

    /**
     * The value, or for a stacked entry the sum of its stack.
     */
    public float getY() {
        return y;
    }

    /**
     * The stack values from the bottom up, or null when the entry is not stacked.
     */
    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }
}
