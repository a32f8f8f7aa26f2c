package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.midanex.entity.WeightEntity;

import java.util.ArrayList;

public interface IDemoChart {

  /**
   * Builds a chart view for the normalized x window from xmin to xmax.
   */
  public View getChartView(Context context,double xmin,double xmax);
  
  /**
   * Supplies the entries to plot and the weight range used to size the vertical axis.
   */
  public void setWeightArray(ArrayList<WeightEntity> weightArr,double minY,double maxY);

  /** The key for the chart name. */
  public static final String NAME = "name";
  /** The key for the chart description. */
  public static final String DESC = "desc";

  /**
   * Executes the chart.
   * 
   * @param context the context
   * @return the built intent
   */
  public Intent execute(Context context);

  /**
   * Gets the chart name.
   * 
   * @return the chart name
   */
  public String getName();

  /**
   * Gets the chart description.
   * 
   * @return the chart description
   */
  public String getDesc();

}
