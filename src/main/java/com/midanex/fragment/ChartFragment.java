package com.midanex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.midanex.activity.R;
import com.midanex.chart.CurveChart;
import com.midanex.chart.SimpleChart;
import com.midanex.entity.WeightEntity;

import java.util.ArrayList;

/**
 * The weights as a chart of the window minX..maxX, hidden until the chart toggle shows it. The
 * whole range is drawn as a curve in the activity's pan strip.
 */
public class ChartFragment extends Fragment {
    private RelativeLayout chartLayout;
    private ArrayList<WeightEntity> curveArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chartLayout = new RelativeLayout(getActivity());
        // Hidden until the chart toggle shows it.
        chartLayout.setVisibility(View.GONE);
        return chartLayout;
    }

    /**
     * Call only after onCreateView, since chartLayout is created there.
     */
    public void setDrawing(ArrayList<WeightEntity> weightArr, float minWeight, float maxWeight, double minX, double maxX) {
        SimpleChart chart = new SimpleChart();
        chart.setWeightArray(weightArr, minWeight, maxWeight);
        // The old chart view is removed first, so there is only ever one chart in the layout.
        chartLayout.removeAllViews();
        chartLayout.addView(chart.getChartView(getActivity(), minX, maxX),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The curve shows the whole range, so it is drawn again only for a new list.
        if (weightArr != curveArr) {
            // Compared by reference: a list changed in place is not redrawn.
            curveArr = weightArr;
            CurveChart curve = new CurveChart();
            curve.setWeightArray(weightArr, minWeight, maxWeight);
            // draw_layout belongs to the activity's layout, not this fragment's.
            RelativeLayout drawLayout = (RelativeLayout) getActivity().findViewById(R.id.draw_layout);
            drawLayout.removeAllViews();
            // The x window 0 to 1 is passed so the curve covers the whole range.
            drawLayout.addView(curve.getChartView(getActivity(), 0, 1),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
