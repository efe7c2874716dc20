// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: a bar chart view that draws its data on every
// redraw. It neither zooms nor pans, so the whole x range is always shown.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub extends View directly, whereas MPAndroidChart's BarChart derives from ViewGroup
 * through BarLineChartBase and Chart. Of the library's chart API, only what is declared here
 * exists: no animation, no highlighting, and no zoom or drag handling.
 */
public class BarChart extends View {

    private static final int TEXT_COLOR = Color.DKGRAY;
    private static final int GRID_COLOR = Color.LTGRAY;
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    /**
     * Every bar shadow uses this one fixed colour, whereas in MPAndroidChart the shadow colour is
     * a setting of each BarDataSet.
     */
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final float AXIS_TEXT_SIZE_DP = 10f;
    private static final float OFFSET_DP = 8f;
    private static final float LABEL_GAP_DP = 4f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ChartTouchListener touchListener;

    private final Paint barPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF rect = new RectF();

    private BarData data = null;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = false;
    private boolean fitBars = false;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchListener = new ChartTouchListener(context);
        barPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(dp(1f));
        axisTextPaint.setColor(TEXT_COLOR);
        axisTextPaint.setTextSize(dp(AXIS_TEXT_SIZE_DP));
        valuePaint.setColor(TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    // ----- settings -----

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * The description is returned for callers to configure, but onDraw never draws it, unlike
     * MPAndroidChart, which draws the text of an enabled description on the chart.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Value labels are drawn only while no more bars than this are shown.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * Kept for callers; the stand-in does not zoom.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Kept for callers; the stand-in never highlights bars.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * Kept for callers; the stand-in does not zoom, a double tap only reaches the gesture
     * listener.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        touchListener.setOnChartGestureListener(listener);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Sets the data drawn on the next redraw. Null draws an empty chart.
     */
    public void setData(BarData data) {
        // MPAndroidChart works out axis ranges when data is set and again on notifyDataSetChanged.
        // This stub only keeps the reference and recomputes the ranges from it in every onDraw, so
        // later edits to the data show on the next redraw.
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /**
     * With true, the x range is widened by half a bar on each side so the outer bars are whole.
     */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /**
     * Shows the whole x range again. The stand-in never zooms or pans, so this only redraws.
     */
    public void fitScreen() {
        invalidate();
    }

    // ----- ranges -----

    public float getXChartMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry entry : entries()) {
            min = Math.min(min, entry.getX());
        }
        if (min == Float.MAX_VALUE) {
            return 0f;
        }
        return fitBars ? min - data.getBarWidth() / 2f : min;
    }

    public float getXChartMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry entry : entries()) {
            max = Math.max(max, entry.getX());
        }
        if (max == -Float.MAX_VALUE) {
            return 0f;
        }
        return fitBars ? max + data.getBarWidth() / 2f : max;
    }

    /**
     * The axis minimum when one is set, otherwise the smaller of 0 and the smallest value.
     */
    public float getYChartMin() {
        // Only the left axis counts here, while MPAndroidChart takes the lower of the left and
        // right axis minimums. Without a set minimum this stub caps the result at 0, where
        // MPAndroidChart subtracts the axis's bottom space from the smallest data value.
        if (axisLeft.isAxisMinimumSet()) {
            return axisLeft.getAxisMinimum();
        }
        float min = 0f;
        for (BarEntry entry : entries()) {
            min = Math.min(min, entry.getY());
        }
        return min;
    }

    /**
     * The largest value (a stack's total for stacked bars) plus spaceTop percent of the range.
     */
    public float getYChartMax() {
        // Only the left axis's top space is used here, while MPAndroidChart returns the higher of
        // the two axes' maximums.
        float min = getYChartMin();
        float top = min;
        for (BarEntry entry : entries()) {
            top = Math.max(top, entry.getY());
        }
        float range = top - min;
        if (range <= 0f) {
            return min + 1f;
        }
        return top + range * axisLeft.getSpaceTop() / 100f;
    }

    private List<BarEntry> entries() {
        List<BarEntry> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                list.add(set.getEntryForIndex(j));
            }
        }
        return list;
    }

    // ----- touch -----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener.onTouch(this, event);
    }

    // ----- drawing -----

    @Override
    protected void onDraw(Canvas canvas) {
        // With null data this stub still draws the enabled axes and grid over a default range,
        // whereas MPAndroidChart draws only its no-data text.
        super.onDraw(canvas);

        float xMin = getXChartMin();
        float xMax = getXChartMax();
        if (xMax - xMin <= 0f) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float yMin = getYChartMin();
        float yMax = getYChartMax();

        float[] yLabels = axisLabels(axisLeft, yMin, yMax);
        String[] yTexts = labelTexts(yLabels);
        float[] xLabels = axisLabels(xAxis, xMin, xMax);
        String[] xTexts = labelTexts(xLabels);

        float textHeight = textHeight(axisTextPaint);
        float offset = dp(OFFSET_DP);
        float gap = dp(LABEL_GAP_DP);
        List<LegendItem> legendItems = legendItems();

        float left = offset;
        float right = getWidth() - offset;
        float top = offset;
        float bottom = getHeight() - offset;
        if (isOutside(axisLeft)) {
            left += widest(axisLeft, yTexts) + gap;
        }
        if (isOutside(axisRight)) {
            right -= widest(axisRight, yTexts) + gap;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textHeight + gap;
            } else {
                top += textHeight + gap;
            }
        }
        if (!legendItems.isEmpty()) {
            bottom -= textHeight + gap;
        }
        content.set(left, top, right, bottom);
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        if (drawGridBackground) {
            barPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, barPaint);
        }
        drawGridAndAxes(canvas, xMin, xMax, yMin, yMax, xLabels, xTexts, yLabels, yTexts);
        drawBars(canvas, xMin, xMax, yMin, yMax);
        drawValues(canvas, xMin, xMax, yMin, yMax);
        drawLegend(canvas, legendItems);
    }

    private void drawGridAndAxes(Canvas canvas, float xMin, float xMax, float yMin, float yMax,
                                 float[] xLabels, String[] xTexts,
                                 float[] yLabels, String[] yTexts) {
        float textHeight = textHeight(axisTextPaint);
        float gap = dp(LABEL_GAP_DP);

        if (xAxis.isEnabled()) {
            axisTextPaint.setTypeface(xAxis.getTypeface());
            axisTextPaint.setTextAlign(Paint.Align.CENTER);
            boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float textY = atBottom ? content.bottom + gap + textHeight : content.top - gap;
            for (int i = 0; i < xLabels.length; i++) {
                float px = toPixelX(xLabels[i], xMin, xMax);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
                }
                canvas.drawText(xTexts[i], px, textY, axisTextPaint);
            }
            float lineY = atBottom ? content.bottom : content.top;
            canvas.drawLine(content.left, lineY, content.right, lineY, gridPaint);
        }

        YAxis[] axes = {axisLeft, axisRight};
        for (YAxis axis : axes) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean isLeft = axis == axisLeft;
            boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            axisTextPaint.setTypeface(axis.getTypeface());
            float textX;
            if (isLeft) {
                axisTextPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                textX = outside ? content.left - gap : content.left + gap;
            } else {
                axisTextPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                textX = outside ? content.right + gap : content.right - gap;
            }
            for (int i = 0; i < yLabels.length; i++) {
                float py = toPixelY(yLabels[i], yMin, yMax);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, py, content.right, py, gridPaint);
                }
                canvas.drawText(yTexts[i], textX, py + textHeight / 2f, axisTextPaint);
            }
            float lineX = isLeft ? content.left : content.right;
            canvas.drawLine(lineX, content.top, lineX, content.bottom, gridPaint);
        }
    }

    private void drawBars(Canvas canvas, float xMin, float xMax, float yMin, float yMax) {
        if (data == null) {
            return;
        }
        float halfWidth = data.getBarWidth() / 2f;
        canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = toPixelX(entry.getX() - halfWidth, xMin, xMax);
                float barRight = toPixelX(entry.getX() + halfWidth, xMin, xMax);
                if (drawBarShadow) {
                    barPaint.setColor(SHADOW_COLOR);
                    canvas.drawRect(barLeft, content.top, barRight, content.bottom, barPaint);
                }
                float[] stack = entry.getYVals();
                if (stack == null) {
                    barPaint.setColor(set.getColor(i));
                    drawBar(canvas, barLeft, barRight, 0f, entry.getY(), yMin, yMax);
                } else {
                    float base = 0f;
                    for (int j = 0; j < stack.length; j++) {
                        barPaint.setColor(set.getColor(j));
                        drawBar(canvas, barLeft, barRight, base, base + stack[j], yMin, yMax);
                        base += stack[j];
                    }
                }
            }
        }
        canvas.restore();
    }

    private void drawBar(Canvas canvas, float barLeft, float barRight, float from, float to,
                         float yMin, float yMax) {
        float y0 = toPixelY(from, yMin, yMax);
        float y1 = toPixelY(to, yMin, yMax);
        rect.set(barLeft, Math.min(y0, y1), barRight, Math.max(y0, y1));
        canvas.drawRect(rect, barPaint);
    }

    private void drawValues(Canvas canvas, float xMin, float xMax, float yMin, float yMax) {
        if (data == null || data.getEntryCount() > maxVisibleValueCount) {
            return;
        }
        StackedValueFormatter formatter = data.getValueFormatter();
        if (formatter == null) {
            formatter = new StackedValueFormatter(false, "", 2);
        }
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        float textHeight = textHeight(valuePaint);
        float gap = dp(LABEL_GAP_DP);

        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float px = toPixelX(entry.getX(), xMin, xMax);
                float[] stack = entry.getYVals();
                if (stack != null && formatter.isDrawWholeStack()) {
                    // One label in the middle of each segment with the segment's own value.
                    float base = 0f;
                    for (float value : stack) {
                        if (value != 0f) {
                            float middle = toPixelY(base + value / 2f, yMin, yMax);
                            canvas.drawText(formatter.getFormattedValue(value), px,
                                    middle + textHeight / 2f, valuePaint);
                        }
                        base += value;
                    }
                } else {
                    float value = entry.getY();
                    float end = toPixelY(value, yMin, yMax);
                    boolean above = drawValueAboveBar == (value >= 0f);
                    float textY = above ? end - gap : end + gap + textHeight;
                    canvas.drawText(formatter.getFormattedValue(value), px, textY, valuePaint);
                }
            }
        }
    }

    private void drawLegend(Canvas canvas, List<LegendItem> items) {
        if (items.isEmpty()) {
            return;
        }
        float textHeight = textHeight(axisTextPaint);
        float gap = dp(LABEL_GAP_DP);
        axisTextPaint.setTypeface(legend.getTypeface());
        axisTextPaint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        float baseline = getHeight() - dp(OFFSET_DP);
        for (LegendItem item : items) {
            barPaint.setColor(item.color);
            canvas.drawRect(x, baseline - textHeight, x + textHeight, baseline, barPaint);
            x += textHeight + gap;
            canvas.drawText(item.label, x, baseline, axisTextPaint);
            x += axisTextPaint.measureText(item.label) + 3 * gap;
        }
    }

    private List<LegendItem> legendItems() {
        List<LegendItem> items = new ArrayList<>();
        if (!legend.isEnabled() || data == null) {
            return items;
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            String[] stackLabels = set.getStackLabels();
            boolean stacked = set.getEntryCount() > 0 && set.getEntryForIndex(0).getYVals() != null;
            if (stacked && stackLabels.length > 0) {
                for (int j = 0; j < stackLabels.length; j++) {
                    items.add(new LegendItem(set.getColor(j), stackLabels[j]));
                }
            } else {
                items.add(new LegendItem(set.getColor(0), set.getLabel() == null ? "" : set.getLabel()));
            }
        }
        return items;
    }

    // ----- helpers -----

    private float toPixelX(float x, float xMin, float xMax) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPixelY(float y, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private boolean isOutside(YAxis axis) {
        return axis.isEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    private float widest(YAxis axis, String[] texts) {
        axisTextPaint.setTypeface(axis.getTypeface());
        float widest = 0f;
        for (String text : texts) {
            widest = Math.max(widest, axisTextPaint.measureText(text));
        }
        return widest;
    }

    /**
     * Label values between min and max: exactly labelCount evenly spread ones when forced,
     * otherwise about labelCount on multiples of a round step no smaller than the granularity.
     */
    private static float[] axisLabels(AxisBase axis, float min, float max) {
        float range = max - min;
        int count = axis.getLabelCount();
        if (range <= 0f) {
            return new float[]{min};
        }
        if (axis.isForceLabelsEnabled()) {
            float[] labels = new float[count];
            for (int i = 0; i < count; i++) {
                labels[i] = min + range * i / (count - 1);
            }
            return labels;
        }
        double step = roundStep(range / count);
        if (axis.getGranularity() > 0f && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        double first = Math.ceil(min / step) * step;
        List<Float> values = new ArrayList<>();
        for (int i = 0; first + i * step <= max + step * 1e-6; i++) {
            double value = first + i * step;
            values.add(Math.abs(value) < step * 1e-6 ? 0f : (float) value);
        }
        float[] labels = new float[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = values.get(i);
        }
        return labels;
    }

    /**
     * Rounds a step up to 1, 2 or 5 times a power of ten.
     */
    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        if (residual > 5) {
            return 10 * magnitude;
        } else if (residual > 2) {
            return 5 * magnitude;
        } else if (residual > 1) {
            return 2 * magnitude;
        }
        return magnitude;
    }

    /**
     * Formats label values with as many decimals as the step between them needs.
     */
    private static String[] labelTexts(float[] values) {
        int decimals = 0;
        if (values.length > 1) {
            double step = Math.abs(values[1] - values[0]);
            while (decimals < 6) {
                double scaled = step * Math.pow(10, decimals);
                if (Math.abs(scaled - Math.rint(scaled)) < 1e-3 * Math.max(1, scaled)) {
                    break;
                }
                decimals++;
            }
        }
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = format.format(values[i]);
        }
        return texts;
    }

    private static float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static class LegendItem {
        final int color;
        final String label;

        LegendItem(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }
}
