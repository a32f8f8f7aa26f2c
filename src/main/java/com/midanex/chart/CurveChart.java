/*
 * Draws a list of weight entries as one smoothed, filled line chart for a fixed x range of 0 to 1.
 * setWeightArray must run before getChartView, which reads the stored list and y bounds.
 * getChartView puts each entry's normalizeddate on x and fweight on y, styles the renderer and
 * returns the chart view.
 */
package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.midanex.entity.WeightEntity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CurveChart extends AbstractDemoChart {
	public ArrayList<WeightEntity> weightArr;
	private double newestGMTDate;
	private double oldestGMTDate;
	private double minY,maxY;
	@Override
	public void setWeightArray(ArrayList<WeightEntity> weightArr,double minY,double maxY) {
		this.weightArr = weightArr;
		this.minY=minY;
		this.maxY=maxY;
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
	public View getChartView(Context context,double xmin,double xmax) {
		String[] titles = new String[] { "Weight"};		
		
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double[] xAxis=new double[weightArr.size()];
		double[] yAxis=new double[weightArr.size()];
		// An empty list throws here, since get(0) has no element to return.
		WeightEntity newestEntity=weightArr.get(0);
		WeightEntity oldestEntity=weightArr.get(weightArr.size()-1);
		newestGMTDate=newestEntity.ddate;
		oldestGMTDate=oldestEntity.ddate;
		// Fills one series, one point per entry, in list order.
		for (int i=0; i<weightArr.size(); i++) {
			WeightEntity entity=weightArr.get(i);
			xAxis[i]=entity.normalizeddate;
			yAxis[i]=entity.fweight;
		}
		x.add(xAxis);
		values.add(yAxis);

		int[] colors = new int[] { Color.BLUE};
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// The x bounds are fixed at 0 and 1, so xmin and xmax are not used here; the y bounds pad
		// the range, e.g. minY 60 and maxY 80 give 48 and 88.
		setChartSettings(renderer, "Sales growth", "", "",
				0, 1, 0.8*minY, maxY*1.1, Color.GRAY, Color.LTGRAY);

		// Zero label counts leave both axes without generated numeric labels.
		renderer.setYLabels( 0);
		renderer.setXLabels( 0);
		renderer.setXRoundedLabels(false);
		XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
		// BOUNDS_ALL fills the area between the line and the chart bounds with blue at alpha 102
		// of 255, about 40 percent opacity.
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		fill.setColor(Color.argb(102, 69, 114, 167));
		seriesRenderer.addFillOutsideLine(fill);
		renderer.setMargins(new int[]{7, 70, 10, 40});
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setShowAxes(false);
		renderer.setLegendHeight(25);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.WHITE);
	    renderer.setMarginsColor(Color.WHITE);

		// The 0.5 is the cubic line's smoothness.
		return ChartFactory.getCubeLineChartView(context,buildDataset(titles, x, values), renderer, 0.5f);
 
	}
}
