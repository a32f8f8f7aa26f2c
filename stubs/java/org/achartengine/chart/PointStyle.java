// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.chart;

/** POINT draws a dot, CIRCLE a circle of the renderer's point size. */
public enum PointStyle {
    /**
     * Only two of the library's styles; it also has X, TRIANGLE, SQUARE and DIAMOND.
     */
    POINT, CIRCLE
}
