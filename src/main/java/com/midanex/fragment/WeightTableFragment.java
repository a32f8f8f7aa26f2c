/*
 * Creates a bare ListView as the fragment's view, and replaces its contents on each setAdapter
 * call with one two-line row per entry: the date above, the weight below.
 */
package com.midanex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.midanex.entity.WeightEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weights as a table, one row a weight with its date and kg.
 */
public class WeightTableFragment extends Fragment {
    /**
     * Assigned in onCreateView, so setAdapter works only after the view exists.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    /**
     * Reads only the display strings, so each entity's dateStr and weightStr must already be
     * filled, as ConfigEntity does. An empty list gives an empty table.
     */
    public void setAdapter(ArrayList<WeightEntity> weightArr) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (WeightEntity entity : weightArr) {
            Map<String, String> row = new HashMap<>();
            row.put("date", entity.dateStr);
            // A weightStr of "72.0" shows as "72.0 kg".
            row.put("weight", entity.weightStr + " kg");
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"date", "weight"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
