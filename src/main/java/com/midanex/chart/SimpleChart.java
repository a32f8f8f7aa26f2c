/*
 * Builds a clickable weight line chart with circle markers, kg labels on y and three date labels
 * on x. setWeightArray must run before getChartView, and the click listener reads the same
 * weightArr field when a point is tapped. The dates are interpolated between the ddate of the
 * first and last entries at the requested x fractions. A tap shows a Toast for the entry nearest
 * in weight among those close to the tapped x.
 */
package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.midanex.entity.WeightEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SimpleChart extends AbstractDemoChart {

	private ArrayList<WeightEntity> weightArr;
	private double newestGMTDate;
	private double oldestGMTDate;
	private double minY, maxY;

	@Override
	public void setWeightArray(ArrayList<WeightEntity> weightArr, double minY, double maxY) {
		this.weightArr = weightArr;
		this.minY = minY;
		this.maxY = maxY;
	}

	@Override
	public Intent execute(Context context) {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public View getChartView(final Context context, double xmin, double xmax) {
		String[] titles = new String[] { "Weight" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double[] xAxis = new double[weightArr.size()];
		double[] yAxis = new double[weightArr.size()];
		
		// Index 0 gives newestGMTDate and the last index gives oldestGMTDate, the two ends for the
		// date labels below; an empty list throws at get(0).
		final WeightEntity newestEntity = weightArr.get(0);
		WeightEntity oldestEntity = weightArr.get(weightArr.size() - 1);
		
		newestGMTDate = newestEntity.ddate;
		oldestGMTDate = oldestEntity.ddate;
		
		for (int i = 0; i < weightArr.size(); i++) {
			WeightEntity entity = weightArr.get(i);
			xAxis[i] = entity.normalizeddate;
			yAxis[i] = entity.fweight;
		}
		
		x.add(xAxis);
		values.add(yAxis);

		int[] colors = new int[] { Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE};
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		
		// The y range is 80 percent of minY to 110 percent of maxY, e.g. 60 and 80 give 48 to 88.
		setChartSettings(renderer, "Sales growth", "", "", xmin, xmax, minY * 0.8, maxY * 1.1, Color.GRAY, Color.LTGRAY);
		
		// One label per 10 units of that range plus one: 88 minus 48 is 40, divided by 10 gives 4,
		// plus 1 gives 5.
		renderer.setYLabels((int) ((maxY*1.1 - minY*0.8)/10) + 1);
		renderer.setYLabelsPadding(-20.0f);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		// Adds 15 fixed labels, "0 kg" to "140 kg" in steps of 10, whatever the y range is.
		for (double i=0; i < 150; i+=10) {
			renderer.addYTextLabel(i, String.format("%d kg",(int)i));
		}
		
		
		// A fraction of 0 maps to newestGMTDate and 1 to oldestGMTDate; with newest 1000, oldest 0
		// and xmin 0.25, the result is 750. The value is read as epoch milliseconds and formatted
		// like "05.Mar".
		double currentGMTDate = newestGMTDate + (oldestGMTDate - newestGMTDate) * xmin;
		Date currentDate = new Date((long) currentGMTDate);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM", Locale.ENGLISH);
		String datestrValue =sdf.format(currentDate);
		renderer.addXTextLabel(xmin, datestrValue);
		
		currentGMTDate = newestGMTDate + (oldestGMTDate - newestGMTDate)*xmax;
		currentDate = new Date((long)currentGMTDate);
		datestrValue =sdf.format(currentDate);
		renderer.addXTextLabel(xmax, datestrValue);
		
		// The third label sits at the midpoint of xmin and xmax, with its date taken at the same
		// fraction.
		currentGMTDate = newestGMTDate + (oldestGMTDate - newestGMTDate)*(xmin+xmax)/2;
		currentDate = new Date((long)currentGMTDate);
		datestrValue =sdf.format(currentDate);
		renderer.addXTextLabel((xmin+xmax)/2, datestrValue);
		
		XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
		seriesRenderer.setFillPoints(true);
		
		renderer.setPointSize(7.0f);
		
		renderer.setXLabels(0);
		renderer.setXRoundedLabels(false);
		
		renderer.setMargins(new int[] { 10, 70, 10, 40 });
		// Panning stays within x 0 to 1 and the unpadded minY to maxY.
		renderer.setPanLimits(new double[]{0.0, 1.0, minY, maxY});
		renderer.setShowLegend(true);
		renderer.setShowGridX(true);
		renderer.setGridColor(Color.argb(100, 192, 192, 192));
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.WHITE);
	    renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setLabelsTextSize(21.0f);
		
		final GraphicalView chartView = ChartFactory.getLineChartView(context,
				buildDataset(titles, x, values), renderer);

		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(100);
		renderer.setZoomEnabled(false);
		
		chartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SeriesSelection seriesSelection = chartView
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// Converts the last touch into chart coordinates on scale 0, x as a normalized
					// date and y as weight.
					double[] curPoint = chartView.toRealPoint(0);
					Log.e("x =", String.valueOf(curPoint[0]));
					Log.e("y =", String.valueOf(curPoint[1]));
					// pick the entry closest in weight among those near the tapped x position
					double delta = 10000;
					int index = -1;
					// Entries more than 0.2 away on x are skipped, and a tie keeps the earlier
					// index because the test is strict. E.g. a tap at (0.5, 70) against (0.45,
					// 72), (0.6, 69.5) and (0.8, 70) skips the third and picks the second with
					// delta 0.5.
					for (int i = 0; i < weightArr.size(); ++i) {
						WeightEntity weightEntity = weightArr.get(i);
						if (Math.abs(weightEntity.fweight - curPoint[1]) < delta) {
							if (Math.abs(weightEntity.normalizeddate - curPoint[0]) <= 0.2) {
								delta = Math.abs(weightEntity.fweight	- curPoint[1]);
								index = i;
							}
						}
					}

					// Index stays -1 when no entry lies within 0.2 on x, and then no Toast
					// appears.
					if (index != -1) {
						WeightEntity entity = weightArr.get(index);
						Toast.makeText(context, " Date=" + entity.dateStr + ", Weight=" + entity.weightStr + "Kg", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		return chartView;

	}

}
