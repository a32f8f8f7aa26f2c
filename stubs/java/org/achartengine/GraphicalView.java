// Stand-in for the chart library, drawing with android.graphics; only the members this app uses.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/** Draws the dataset within the renderer's margins and axis ranges; picks the touched point. */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;

    /**
     * Unlike achartengine, whose view is built around a chart object, this takes the dataset,
     * renderer and line smoothness directly.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.smoothness = smoothness;
    }

    /** The plot: the view less the renderer's margins, and below it the room for the x labels. */
    private RectF plot() {
        int[] m = renderer.margins;
        return new RectF(m[1], m[0], getWidth() - m[3],
                getHeight() - m[2] - (renderer.xTextLabels.isEmpty() ? 0 : renderer.labelsTextSize + 6));
    }

    private float screenX(RectF p, double x) {
        XYMultipleSeriesRenderer r = renderer;
        return (float) (p.left + (x - r.xMin) * p.width() / (r.xMax - r.xMin));
    }

    private float screenY(RectF p, double y) {
        XYMultipleSeriesRenderer r = renderer;
        return (float) (p.bottom - (y - r.yMin) * p.height() / (r.yMax - r.yMin));
    }

    /** The last touch as chart values {x, y}; there is one y scale, so scale is not used. */
    public double[] toRealPoint(int scale) {
        XYMultipleSeriesRenderer r = renderer;
        RectF p = plot();
        return new double[] { r.xMin + (touchX - p.left) * (r.xMax - r.xMin) / p.width(),
                r.yMin + (p.bottom - touchY) * (r.yMax - r.yMin) / p.height() };
    }

    /** The point nearest the last touch within the selectable buffer, or null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!renderer.clickEnabled) {
            return null;
        }
        RectF p = plot();
        SeriesSelection nearest = null;
        double best = renderer.selectableBuffer;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i), y = series.getY(i);
                double d = Math.hypot(screenX(p, x) - touchX, screenY(p, y) - touchY);
                if (d <= best) {
                    best = d;
                    nearest = new SeriesSelection(s, i, x, y);
                }
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        if (action == MotionEvent.ACTION_UP && renderer.clickEnabled) {
            performClick();
        }
        return renderer.clickEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        RectF p = plot();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        if (r.applyBackgroundColor) {
            paint.setColor(r.marginsColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(r.backgroundColor);
            canvas.drawRect(p, paint);
        }
        paint.setTextSize(r.labelsTextSize);
        paint.setColor(r.xLabelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = p.bottom + r.labelsTextSize + 4;
        for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
            double x = label.getKey();
            if (x >= r.xMin && x <= r.xMax) {
                canvas.drawText(label.getValue(), screenX(p, x), baseline, paint);
            }
        }
        paint.setTextAlign(r.yLabelsAlign);
        for (Map.Entry<Double, String> label : r.yTextLabels.entrySet()) {
            double y = label.getKey();
            if (y >= r.yMin && y <= r.yMax) {
                float sy = screenY(p, y);
                if (r.showGridX) {
                    paint.setColor(r.gridColor);
                    canvas.drawLine(p.left, sy, p.right, sy, paint);
                }
                paint.setColor(r.yLabelsColor);
                canvas.drawText(label.getValue(), p.left - r.yLabelsPadding,
                        sy + r.labelsTextSize / 3, paint);
            }
        }
        if (r.showAxes) {
            paint.setColor(r.axesColor);
            canvas.drawLine(p.left, p.top, p.left, p.bottom, paint);
            canvas.drawLine(p.left, p.bottom, p.right, p.bottom, paint);
        }
        canvas.save();
        canvas.clipRect(p);
        paint.setStrokeWidth(2);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), r.getSeriesRendererAt(s), p);
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr, RectF p) {
        int n = series.getItemCount();
        float[] px = new float[n], py = new float[n];
        for (int i = 0; i < n; i++) {
            px[i] = screenX(p, series.getX(i));
            py[i] = screenY(p, series.getY(i));
        }
        // Control points follow the neighbours' direction; smoothness 0 makes straight segments.
        float k = smoothness / 3;
        Path line = new Path();
        line.moveTo(px[0], py[0]);
        for (int i = 0; i + 1 < n; i++) {
            int a = Math.max(i - 1, 0), b = Math.min(i + 2, n - 1);
            line.cubicTo(px[i] + (px[i + 1] - px[a]) * k, py[i] + (py[i + 1] - py[a]) * k,
                    px[i + 1] - (px[b] - px[i]) * k, py[i + 1] - (py[b] - py[i]) * k,
                    px[i + 1], py[i + 1]);
        }
        paint.setStyle(Paint.Style.FILL);
        // Each fill is drawn as the area from the line down to the plot's bottom edge.
        // achartengine's fills also come in kinds that fill above the line or within bounds.
        for (XYSeriesRenderer.FillOutsideLine fill : sr.fills) {
            Path area = new Path(line);
            area.lineTo(px[n - 1], p.bottom);
            area.lineTo(px[0], p.bottom);
            area.close();
            paint.setColor(fill.color);
            canvas.drawPath(area, paint);
        }
        paint.setColor(sr.color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(line, paint);
        paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int i = 0; i < n; i++) {
            if (sr.pointStyle == PointStyle.CIRCLE) {
                canvas.drawCircle(px[i], py[i], renderer.pointSize, paint);
            } else {
                canvas.drawPoint(px[i], py[i], paint);
            }
        }
    }
}
