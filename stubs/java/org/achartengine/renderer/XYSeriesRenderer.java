// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn: its colour, its point style and the areas filled below its line. */
public class XYSeriesRenderer {
    public int color;
    public PointStyle pointStyle = PointStyle.POINT;
    public boolean fillPoints;
    public final List<FillOutsideLine> fills = new ArrayList<>();

    public void setColor(int color) { this.color = color; }
    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
    public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
    public void addFillOutsideLine(FillOutsideLine fill) { fills.add(fill); }

    /** An area between the line and the bottom of the plot, painted in one colour. */
    public static class FillOutsideLine {
        /** BOUNDS_ALL fills below the whole line; it is the only kind here. */
        public enum Type { BOUNDS_ALL }

        public int color;

        /**
         * The type is ignored here, unlike the library, which stores it.
         */
        public FillOutsideLine(Type type) {}
        public void setColor(int color) { this.color = color; }
    }
}
