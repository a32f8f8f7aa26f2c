// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of a chart; series i is drawn with series renderer i. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) { series.add(s); }
    public int getSeriesCount() { return series.size(); }
    public XYSeries getSeriesAt(int index) { return series.get(index); }
}
