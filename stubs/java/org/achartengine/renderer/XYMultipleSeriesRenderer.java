// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chart-wide settings, read by GraphicalView whenever it draws or is touched. */
public class XYMultipleSeriesRenderer {
    /**
     * These start at 0 and are used as given; the library derives unset ranges from the data
     * instead.
     */
    public double xMin, xMax, yMin, yMax;
    /** Top, left, bottom and right margins in pixels; the plot lies inside them. */
    public int[] margins = { 20, 30, 10, 20 };
    public boolean applyBackgroundColor;
    public int backgroundColor = Color.BLACK;
    public int marginsColor = Color.BLACK;
    public boolean showAxes = true;
    public int axesColor = Color.LTGRAY;
    public boolean showGridX; // a line across the plot at each y text label
    public int gridColor = Color.DKGRAY;
    public final Map<Double, String> xTextLabels = new HashMap<>();
    public final Map<Double, String> yTextLabels = new HashMap<>();
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY; // setLabelsColor sets both
    public float labelsTextSize = 10;
    /** Gap in pixels between the plot's left edge and the y labels' anchor. */
    public float yLabelsPadding;
    public Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    public float pointSize = 3;
    public boolean clickEnabled;
    /** How far in pixels from a point a touch still picks it. */
    public int selectableBuffer = 15;
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();

    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setShowGridX(boolean show) { showGridX = show; }
    public void setGridColor(int color) { gridColor = color; }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
    public void setLabelsColor(int color) { xLabelsColor = yLabelsColor = color; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; } // one y scale
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setPointSize(float size) { pointSize = size; }
    public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
    public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }

    // This stand-in draws no numeric labels, legend or titles and has no zoom or pan, so these
    // settings are accepted and not used.
    public void setXLabels(int count) {}
    public void setYLabels(int count) {}
    public void setXRoundedLabels(boolean rounded) {}
    public void setShowLegend(boolean show) {}
    public void setLegendHeight(int height) {}
    public void setZoomEnabled(boolean enabled) {}
    public void setPanEnabled(boolean enabled) {}
    public void setPanLimits(double[] limits) {}
}
