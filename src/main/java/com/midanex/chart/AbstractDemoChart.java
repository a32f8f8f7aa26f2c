package com.midanex.chart;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builders shared by the charts: a renderer with one series style per colour, the axis ranges and
 * colours, and a dataset with one series per title.
 */
public abstract class AbstractDemoChart implements IDemoChart {

    /**
     * styles needs at least as many entries as colors. Renderer i styles series i of the dataset.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /** Sets the visible ranges and colours; the titles are not drawn by these charts. */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
            String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
            int labelsColor) {
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * xValues and yValues need an entry for each title. Each y array must be at least as long as
     * its x array; extra y values are ignored.
     */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
            List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] x = xValues.get(i);
            double[] y = yValues.get(i);
            for (int k = 0; k < x.length; k++) {
                // Points are added in array order. No sorting happens here.
                series.add(x[k], y[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
