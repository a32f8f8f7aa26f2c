/*
 * Reads the starting point and prescription id from the launching intent, asks the shared
 * APIService for the pharmacy list, and fills the list when a JSON array arrives. That array is
 * sorted by straight-line distance from the starting point before its rows are built. Because of
 * that order, a row's position indexes the same pharmacy in the sorted list that a click later
 * reads.
 */
package com.midanex.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Lists the portal's pharmacies nearest to the given lat/lng first. Choosing one loads the
 * prescription's fax page in MainActivity's WebView, whose finish closes this screen.
 */
public class LocationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Set again on each onCreate, so the static reference points at the latest instance of this
     * screen.
     */
    public static LocationActivity instance = null;

    /**
     * Both default to 0 when the intent lacks the extra, so distances are then measured from
     * latitude 0, longitude 0.
     */
    private double lat, lng;
    private String prescriptionId;
    /**
     * Holds the pharmacies in display order; onItemClick relies on it matching the adapter's rows
     * one for one.
     */
    private final List<JsonObject> pharmacies = new ArrayList<>();
    private ListView listView;
    /**
     * Kept so onDestroy can stop the request once the screen goes away.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.location_activity);

        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        prescriptionId = getIntent().getStringExtra("id");

        listView = (ListView) findViewById(R.id.pharmacy_list);
        listView.setOnItemClickListener(this);
        getPharmacys();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) subscription.unsubscribe();
    }

    private void getPharmacys() {
        // The request is started first and the callback registered on the same singleton right
        // after; only array results are acted on.
        subscription = APIService.getInstance().getPharmacys();
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonArray jsonArray) {
                showPharmacys(jsonArray);
            }

            @Override
            public void doNext(JsonObject jsonObject) { }

            @Override
            public void doNext(String string) { }

            @Override
            public void doError(Throwable e) { }

            @Override
            public void doCompleted() { }
        });
    }

    /**
     * Returns metres along the earth's surface, written by distanceBetween into the one-slot
     * array; each pharmacy object must carry numeric lat and lng.
     */
    private float distanceTo(JsonObject pharmacy) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, pharmacy.get("lat").getAsDouble(), pharmacy.get("lng").getAsDouble(), results);
        return results[0];
    }

    private void showPharmacys(JsonArray jsonArray) {
        // Clearing first makes a second array replace the list rather than extend it.
        pharmacies.clear();
        for (JsonElement element : jsonArray) pharmacies.add(element.getAsJsonObject());
        // Distances are recomputed on every comparison; for pharmacies 1200 m and 300 m away,
        // compare returns a positive value, so the 300 m one is listed first.
        Collections.sort(pharmacies, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Float.compare(distanceTo(a), distanceTo(b));
            }
        });

        // Rows are built from the sorted list, which keeps row positions and list indexes aligned.
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonObject pharmacy : pharmacies) {
            Map<String, String> row = new HashMap<>();
            row.put("name", pharmacy.get("name").getAsString());
            row.put("address", pharmacy.get("address").getAsString());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is read straight from the sorted list, so the id belongs to the row the
        // user tapped.
        String pharmacyId = pharmacies.get(position).get("id").getAsString();
        MainActivity.instance.myWebView.loadUrl("https://clinic.example/patient/prescription/fax?id="
                + prescriptionId + "&pharmacy=" + pharmacyId);
    }
}
