/*
 * Opens the weight screen as a logged-in user and checks its table, chart, entry form and chart
 * gestures. open logs in to the portal over HTTP and puts the session cookie into the web view's
 * cookie store. It then follows MainActivity's weight link to build WeightActivity and waits for
 * the table to fill. Table rows and chart views are read through the two fragments. After a touch,
 * GraphicalView.toRealPoint turns the touched pixel into chart values, which the tests use to find
 * where a point is drawn or what the window's left edge shows. The last test calls the parser
 * directly and reads private fields by reflection.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midanex.activity.MainActivity;
import com.midanex.activity.R;
import com.midanex.activity.WeightActivity;
import com.midanex.entity.WeightEntity;
import com.midanex.task.APIService;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class WeightActivityTest extends AppTestBase {
    /**
     * The activity under test, set by open, which every test calls first.
     */
    WeightActivity a;

    /** Logs in on the portal as the browser would, then opens the weight screen from the home page's link. */
    void open() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(portal.url() + "account/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("user=" + PortalServer.USER + "&pass=" + PortalServer.PASS).getBytes());
        // Only the name=value part of Set-Cookie, before the first ';', is stored, under
        // PORTAL_URL, so the app's portal requests carry the session; with no Set-Cookie header
        // this line throws.
        CookieManager.getInstance().setCookie(APIService.PORTAL_URL, c.getHeaderField("Set-Cookie").split(";")[0]);
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The weight link makes MainActivity start WeightActivity, and that started intent is used
        // to build it.
        shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView, "https://clinic.example/weight?");
        a = Robolectric.buildActivity(WeightActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Advancing the main looper by 100 ms lets timed work posted at start run; the test then
        // waits for the table's adapter, which is set once the data has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> list().getAdapter() != null);
    }

    ListView list() {
        // The table fragment's root view is the ListView itself, so the cast depends on that
        // layout.
        return (ListView) a.getFragmentManager().findFragmentById(R.id.tablefragment).getView();
    }

    ViewGroup chart() {
        return (ViewGroup) a.getFragmentManager().findFragmentById(R.id.chartfragment).getView();
    }

    /** The table as "date weight|" per row. */
    String table() {
        StringBuilder sb = new StringBuilder();
        ListAdapter ad = list().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) ad.getItem(i);
            // Each row is a map with "date" and "weight" keys; the weight text already ends in "
            // kg", as the asserts show.
            sb.append(row.get("date")).append(' ').append(row.get("weight")).append('|');
        }
        return sb.toString();
    }

    /** How the app shows a day the portal keeps as UTC midnight. */
    static String day(int y, int m, int d) {
        // The day's UTC midnight is formatted in the default time zone, so west of UTC 2024-01-15
        // comes out as 14/01/2024, and the expectations follow the zone the test runs in.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(LocalDate.of(y, m, d).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000));
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    static boolean touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and each call makes a fresh event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void showsAccountWeightsInTableAndChart() throws Exception {
        open();
        // Rows come in date order, January before February.
        assertTrue(table(), table().contains(day(2024, 1, 15) + " 82.4 kg|" + day(2024, 2, 12) + " 81.6 kg|"));
        assertTrue(table(), table().contains(day(2024, 5, 20) + " 79.5 kg|"));
        // The chart fragment and the draw_layout strip each hold a GraphicalView as their first
        // child.
        assertTrue(chart().getChildAt(0) instanceof GraphicalView);
        assertTrue(((ViewGroup) a.findViewById(R.id.draw_layout)).getChildAt(0) instanceof GraphicalView);
    }

    @Test
    public void addsPickedDateAndTypedWeight() throws Exception {
        open();
        click(R.id.date_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2024, 2, 3) is 3 March, which the field shows unpadded
        // with a trailing space.
        picker.updateDate(2024, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText date = a.findViewById(R.id.date_edit), weight = a.findViewById(R.id.weight_edit);
        assertEquals("3/3/2024 ", date.getText().toString());
        weight.setText("80.7");
        click(R.id.weightsubmit_btn);
        // The new row appears between the 12 February and 18 March rows.
        waitFor(() -> table().contains(day(2024, 2, 12) + " 81.6 kg|" + day(2024, 3, 3) + " 80.7 kg|" + day(2024, 3, 18)));
        // Both fields are emptied; the joined text is empty only if each one is.
        assertEquals("", date.getText().toString() + weight.getText());
    }

    @Test
    public void refusesEmptyDateOrWeight() throws Exception {
        open();
        click(R.id.weightsubmit_btn);
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.date_edit)).setText("4/3/2024 ");
        // With a date typed but no weight, the weight check is the one that fires.
        click(R.id.weightsubmit_btn);
        assertEquals("Please enter weight", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void togglesShowChartOrTable() throws Exception {
        open();
        View pan = a.findViewById(R.id.pan_layout);
        // At start the chart is hidden and the pan strip is invisible but still takes its space.
        assertEquals(View.GONE, chart().getVisibility());
        assertEquals(View.INVISIBLE, pan.getVisibility());
        click(R.id.togglechart_btn);
        click(R.id.togglechart_btn); // a second press keeps it on
        assertEquals(View.VISIBLE, chart().getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, pan.getVisibility());
        click(R.id.toggletable_btn);
        assertEquals(View.GONE, chart().getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.INVISIBLE, pan.getVisibility());
    }

    @Test
    public void leftHandleNarrowsChartWindow() throws Exception {
        open();
        click(R.id.togglechart_btn);
        shadowOf(Looper.getMainLooper()).idle();
        View left = a.findViewById(R.id.leftbutton), before = chart().getChildAt(0);
        int width = a.getResources().getDisplayMetrics().widthPixels;
        // The handle's track starts at x 70 and spans width - 110 pixels, so half is its middle:
        // on a 320 px screen, 70 + 105 = 175.
        float half = 70 + (width - 110) / 2f;
        // A down on the left handle at the start of the track is taken.
        assertTrue(a.onTouch(left, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 5, 0)));
        assertFalse(a.onTouch(left, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 5, 0))); // left of the track
        assertTrue(a.onTouch(left, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half, 5, 0)));
        assertTrue(a.onTouch(left, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, 5, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        GraphicalView g = (GraphicalView) chart().getChildAt(0);
        // Releasing the handle rebuilds the chart, so a new GraphicalView replaces the old one.
        assertNotSame(before, g);
        touch(g, MotionEvent.ACTION_DOWN, 70, 20); // the plot's left edge
        // At the plot's left edge the date axis now starts at 0.5, half-way through the dates
        // scaled from 0 to 1.
        assertEquals(0.5, g.toRealPoint(0)[0], 0.01);
    }

    /** Shows the chart and taps 3 px below the first row's point and 3 px right of it, or 5 px from the view's left edge; gives that row. */
    String[] tapFirstPoint(boolean inLeftMargin) throws Exception {
        open();
        click(R.id.togglechart_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // Splitting the first row on spaces gives its date, then its weight number such as "82.4",
        // then the unit.
        String[] first = table().split("\\|")[0].split(" ");
        GraphicalView g = (GraphicalView) chart().getChildAt(0);
        // The chart values at two pixels give the pixel of the first point: x 0, its weight.
        touch(g, MotionEvent.ACTION_DOWN, 0, 0);
        // toRealPoint reads the last touched pixel, so touching two known pixels samples both
        // axes.
        double[] o = g.toRealPoint(0);
        touch(g, MotionEvent.ACTION_DOWN, 100, 100);
        double[] u = g.toRealPoint(0);
        // Each axis is linear, so pixel = (value - o) * 100 / (u - o). With o[0] = -0.2 and u[0] =
        // 0.3, the first point's date 0 sits at x = 0.2 * 100 / 0.5 = 40. The margin case uses x
        // 2, which becomes 5 after the 3 px offset.
        float x = inLeftMargin ? 2 : (float) (-o[0] * 100 / (u[0] - o[0])), y = (float) ((Float.parseFloat(first[1]) - o[1]) * 100 / (u[1] - o[1]));
        touch(g, MotionEvent.ACTION_DOWN, x + 3, y + 3);
        // A down and an up at the same spot make the tap.
        touch(g, MotionEvent.ACTION_UP, x + 3, y + 3);
        return first;
    }

    @Test
    public void tapNearPointToastsIt() throws Exception {
        String[] first = tapFirstPoint(false);
        // The toast starts with a space and puts Kg right after the weight.
        assertEquals(" Date=" + first[0] + ", Weight=" + first[1] + "Kg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapInLeftMarginShowsNothing() throws Exception {
        tapFirstPoint(true);
        // No toast of any kind appears for a tap in the margin.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void scalesDatesAndFindsMinMax() throws Exception {
        open();
        // Each pair is a time and a weight; times scale as (t - min) / (max - min), so (2000 -
        // 1000) / (5000 - 1000) = 0.25, the first gives 0 and the last gives 1.
        ArrayList<WeightEntity> arr = a.changeStringtoArr("[[1000,60.9],[2000,52],[5000,70]]");
        assertEquals(0, arr.get(0).normalizeddate, 0);
        assertEquals(0.25, arr.get(1).normalizeddate, 1e-6);
        assertEquals(1, arr.get(2).normalizeddate, 0);
        assertEquals(60.9f, arr.get(0).fweight, 0);
        // minWeight and maxWeight come from the lowest and highest weights, 52 and 70.
        assertEquals(52f, field("minWeight"), 0);
        assertEquals(70f, field("maxWeight"), 0);
        assertTrue(a.changeStringtoArr("[]").isEmpty());
        // An empty list leaves minWeight at 1e4 rather than the earlier 52, so each parse resets
        // it before scanning.
        assertEquals(1e4f, field("minWeight"), 0);
    }

    float field(String name) throws Exception {
        // getFloat throws unless the named field holds a float.
        Field f = WeightActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(a);
    }
}
