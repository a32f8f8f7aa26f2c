// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The (x, y) points of one line, in the order added. */
public class XYSeries {
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {} // the title is for a legend, not drawn here

    /**
     * Kept in the order added; the library keeps points sorted by x.
     */
    public void add(double x, double y) { points.add(new double[] { x, y }); }
    public int getItemCount() { return points.size(); }
    public double getX(int index) { return points.get(index)[0]; }
    public double getY(int index) { return points.get(index)[1]; }
}
