// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.model;

/** A picked point: its series, its index in that series and its values. */
public class SeriesSelection {
    /**
     * Public fields here; the library exposes these through getters.
     */
    public final int seriesIndex, pointIndex;
    public final double xValue, value;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.xValue = xValue;
        this.value = value;
    }
}
