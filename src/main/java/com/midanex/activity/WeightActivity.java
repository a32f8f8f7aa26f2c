/*
 * Displays a user's weight records as a table or a chart and lets the user add a record. onStart
 * posts getWeight, which asks the APIService singleton for the records and passes the JSON text
 * through onGetWeightTaskCompleted and changeStringtoArr; changeStringtoArr also sets the shared
 * minWeight and maxWeight, and the list then goes to the table and chart fragments. Submitting a
 * date and weight calls addWeight and, on success, reloads through getWeight. In chart mode two
 * handles drag along a track from x=70 to W-40, where W is the value ImageUtility.getScreenWidth
 * returns, and their positions become minX and maxX, the 0..1 window passed to the chart on each
 * move.
 */
package com.midanex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.WeightEntity;
import com.midanex.fragment.ChartFragment;
import com.midanex.fragment.WeightTableFragment;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.ImageUtility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscription;

/**
 * Acts as the click listener for the buttons and edit fields and as the touch listener for the two
 * pan handles.
 */
public class WeightActivity extends TimeoutActivity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener{

    /**
     * Holds only the most recent API request; each new call overwrites it, and onDestroy
     * unsubscribes whichever one is current.
     */
    Subscription subscription;

    EditText dateEdit, weightEdit;
    Button backBtn, leftBtn, rightBtn;
    Button submitBtn;
    ToggleButton toggletableBtn, togglechartBtn;
    WeightTableFragment tableFragment;
    ChartFragment chartFragment;
    RelativeLayout frameLayout;
    RelativeLayout panLayout;
    ImageView leftImageView, rightImageView;

    /**
     * The latest progress dialog shown, kept so onDestroy can dismiss one that is still open.
     */
    private ProgressDialog progDialog;
    /**
     * Date picked in the dialog, with the month zero-based as in Calendar; onStart resets it to
     * today. Submission sends dateEdit's text, not these fields.
     */
    private int year;
    private int month;
    private int day;

    ArrayList<WeightEntity> weightArr;  // all weight data

    /**
     * Lowest and highest weight of the last parsed list, written by changeStringtoArr as a side
     * effect and passed to the chart along with the data.
     */
    private float minWeight, maxWeight;
    /**
     * Visible chart window as fractions of the normalized date range, from 0 to 1; the left handle
     * sets minX and the right handle sets maxX.
     */
    private double minX, maxX;

    /**
     * True until the pan panel and handles have been laid out on the first switch to the chart.
     * onStart sets it again, so that layout is redone after each restart.
     */
    private boolean b_isInit;

    /**
     * Stores the picked date and shows it as day/month/year with a trailing space. The month is
     * shifted by one because the picker passes it zero-based, so index 0 appears as 1.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // called when a date has been picked in the dialog
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Show selected date
            dateEdit.setText(new StringBuilder().append(day).append("/")
                    .append(month + 1).append("/").append(year)
                    .append(" "));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weight_activity);

        backBtn = (Button) findViewById(R.id.weightback_btn);
        backBtn.setOnClickListener(this);

        submitBtn = (Button) findViewById(R.id.weightsubmit_btn);
        submitBtn.setOnClickListener(this);

        toggletableBtn = (ToggleButton) findViewById(R.id.toggletable_btn);
        toggletableBtn.setOnClickListener(this);

        togglechartBtn = (ToggleButton) findViewById(R.id.togglechart_btn);
        togglechartBtn.setOnClickListener(this);

        dateEdit = (EditText) findViewById(R.id.date_edit);
        dateEdit.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard away from this field, so the date is entered only
        // through the picker that onClick opens.
        dateEdit.setInputType(InputType.TYPE_NULL);

        weightEdit = (EditText) findViewById(R.id.weight_edit);
        weightEdit.setOnClickListener(this);

        weightArr = new ArrayList<>();

        tableFragment =(WeightTableFragment)getFragmentManager().findFragmentById(R.id.tablefragment);
        chartFragment = (ChartFragment)getFragmentManager().findFragmentById(R.id.chartfragment);
        frameLayout = (RelativeLayout) findViewById(R.id.draw_layout);
        panLayout = (RelativeLayout) findViewById(R.id.pan_layout);
        // The pan panel stays hidden until the chart view is chosen.
        panLayout.setVisibility(View.INVISIBLE);

        leftBtn = (Button) findViewById(R.id.leftbutton);
        leftBtn.setOnTouchListener(this);
        rightBtn = (Button) findViewById(R.id.rightbutton);
        rightBtn.setOnTouchListener(this);

        leftImageView = (ImageView) findViewById(R.id.leftimageView);
        rightImageView = (ImageView) findViewById(R.id.rightimageView);
        // The window starts as the whole date range.
        minX = 0.0;
        maxX = 1.0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get current date by calender
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Asks for the panel layout to be done again on the next switch to the chart.
        b_isInit = true;
        // The load is posted 100 ms later rather than run directly; getWeight then opens its
        // progress dialog on this activity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getWeight();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current request and closes any dialog left open.
        if(subscription != null){
            subscription.unsubscribe();
        }
        if(progDialog != null){
            progDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A child activity's result code 1010 is passed back up and this screen finishes as well,
        // so one code can close a chain of screens.
        if(resultCode == 1010) {
            setResult(1010);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a blocking progress dialog, starts the request and installs the callback on the shared
     * APIService. Only the JsonArray form of doNext carries the list. Because the callback is
     * shared, a later request replaces this one.
     */
    public void getWeight(){
        final ProgressDialog pdLoading = ProgressDialog.show(this, null, null, true, false);
        pdLoading.setContentView(R.layout.progresslayout);
        progDialog = pdLoading;

        subscription = APIService.getInstance().getWeights();
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonArray jsonArray) {
                // The dialog is closed before parsing, and the array is turned back into text for
                // changeStringtoArr.
                pdLoading.dismiss();
                onGetWeightTaskCompleted(jsonArray.toString());
            }

            @Override
            public void doNext(JsonObject jsonObject){

            }

            @Override
            public void doNext(String str){

            }

            @Override
            public void doCompleted(){

            }

            @Override
            public void doError(Throwable e){
                // A failure only closes the dialog, so the previously loaded list stays on screen.
                pdLoading.dismiss();
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view with the stored view references.
     */
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }else if(v == weightEdit){
            // The weight field becomes focusable only once the user taps it.
            weightEdit.setFocusable(true);
            weightEdit.setFocusableInTouchMode(true);
        }
        else if(v == submitBtn){
            // Both fields must hold some text; nothing else about the weight is checked before it
            // is sent.
            if(dateEdit.getText().toString().equals("")) {
                CustomAlert.showToast(this, "Please select date");
                return;
            }
            if(weightEdit.getText().toString().equals("")) {
                CustomAlert.showToast(this, "Please enter weight");
                return;
            }
            final ProgressDialog pdLoading = ProgressDialog.show(this, null, null, true, false);
            pdLoading.setContentView(R.layout.progresslayout);
            pdLoading.show();
            progDialog = pdLoading;

            // The date is sent as displayed, in day/month/year form with the trailing space added
            // by the picker listener.
            subscription = APIService.getInstance().addWeight(dateEdit.getText().toString(), weightEdit.getText().toString());
            APIService.getInstance().setOnCallback(new APICallback() {
                @Override
                public void doNext(JsonArray jsonArray) {
                    // On success the list is reloaded through getWeight, which installs its own
                    // callback in place of this one, and the form is cleared.
                    pdLoading.dismiss();
                    getWeight();
                    dateEdit.setText("");
                    weightEdit.setText("");
                    dateEdit.clearFocus();
                    weightEdit.clearFocus();
                }

                @Override
                public void doNext(JsonObject jsonObject){

                }

                @Override
                public void doNext(String str){

                }

                @Override
                public void doCompleted(){

                }

                @Override
                public void doError(Throwable e){
                    pdLoading.dismiss();
                    // The fields keep their contents so the user can retry.
                    CustomAlert.showToast(WeightActivity.this, "Weight could not be saved");
                }
            });
        }else if(v == toggletableBtn){
            // Clicking a ToggleButton flips it, so after switching views the clicked button is
            // forced back on. Clicking the button that is already active leaves it on and changes
            // nothing.
            if(togglechartBtn.isChecked()){
                togglechartBtn.toggle();
                chartFragment.getView().setVisibility(View.GONE);
                tableFragment.getView().setVisibility(View.VISIBLE);
                panLayout.setVisibility(View.INVISIBLE);
            }
            toggletableBtn.setChecked(true);
        }else if(v == togglechartBtn){
            if(toggletableBtn.isChecked()){
                toggletableBtn.toggle();
                tableFragment.getView().setVisibility(View.GONE);
                chartFragment.getView().setVisibility(View.VISIBLE);
                panLayout.setVisibility(View.VISIBLE);

                // Runs once after each onStart: it sizes the pan panel from the table's height and
                // puts the handles at the two ends of the track.
                if(b_isInit){
                    int nFrameHeight= tableFragment.getView().getHeight();  // height of the table fragment's view

                    RelativeLayout.LayoutParams panparams = (RelativeLayout.LayoutParams)panLayout.getLayoutParams();
                    // The height is the one the table had at its last layout, because hiding the
                    // view does not lay it out again at once. For example, a height of 850 px
                    // gives a panel 250 px tall.
                    panparams.height = (int)(nFrameHeight * 0.25 / 0.85);
                    panLayout.setLayoutParams(panparams);

                    RelativeLayout.LayoutParams leftparams = (RelativeLayout.LayoutParams) leftBtn.getLayoutParams();
                    // Centers the left handle on x=70, the left end of the track.
                    leftparams.leftMargin = 70 - leftparams.width / 2;
                    leftBtn.setLayoutParams(leftparams);

                    RelativeLayout.LayoutParams rightparams = (RelativeLayout.LayoutParams)rightBtn.getLayoutParams();
                    // This margin is measured from the right edge, so it puts the right handle's
                    // center 40 px from that edge, at the right end of the track.
                    rightparams.rightMargin = 40 - rightparams.width/2;
                    rightBtn.setLayoutParams(rightparams);

                    RelativeLayout.LayoutParams leftdrawparams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
                    leftdrawparams.width = ImageUtility.getScreenWidth(this);
                    // Each image is W wide and offset so that its inner edge meets its handle. The
                    // left image's right edge sits at 70, and the right image's left edge sits at
                    // W-40.
                    leftdrawparams.leftMargin = 70 - leftdrawparams.width;
                    leftdrawparams.bottomMargin = 32;
                    leftImageView.setLayoutParams(leftdrawparams);

                    RelativeLayout.LayoutParams rightdrawparams = (RelativeLayout.LayoutParams)rightImageView.getLayoutParams();
                    rightdrawparams.width = ImageUtility.getScreenWidth(this);
                    rightdrawparams.rightMargin = 40 - rightdrawparams.width;
                    rightdrawparams.bottomMargin = 32;
                    rightImageView.setLayoutParams(rightdrawparams);

                    b_isInit = false;
                }
            }

            togglechartBtn.setChecked(true);
        }else if(v == dateEdit){
            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using weightEdit's window token, which closes it if it was open
            // for the weight field.
            inputManager.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);

            dateEdit.setFocusableInTouchMode(true);
            dateEdit.setFocusable(true);

            // Get current date by calendar
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date each time, not on a date picked earlier.
            DatePickerDialog datePick = new DatePickerDialog(
                    this, datePickerListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePick.show();
        }
    }

    // convert json string to entity array
    public ArrayList<WeightEntity> changeStringtoArr(String body){
        // Parses body, an array whose elements are [date, weight] pairs; each element is read as
        // text and parsed again as an array. A JSONException stops parsing and keeps the entries
        // read so far.
        ArrayList<WeightEntity> arr = new ArrayList<>(0);

        try{
            JSONArray array = new JSONArray(body);
            for(int i = 0; i < array.length(); i++){
                JSONArray object = new JSONArray(array.getString(i));
                double ddate = object.getDouble(0);
                // The weight is read with its fraction and stored as float.
                float fweight = (float) object.getDouble(1);

                WeightEntity weightEntity = new WeightEntity();
                weightEntity.ddate = ddate;
                weightEntity.fweight = fweight;
                // ConfigEntity is called only after both values are set.
                weightEntity.ConfigEntity();
                arr.add(weightEntity);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // These starting values are replaced by any real weight, so weights 70.5, 68 and 72 give a
        // minimum of 68 and a maximum of 72. With an empty list they stay 10000 and 0, and
        // onGetWeightTaskCompleted then does not draw.
        minWeight = 10000.0f;
        maxWeight = 0.0f;

        float weight;

        for( int i = 0; i < arr.size(); i++){
            WeightEntity weightEntity = arr.get(i);
            weight = weightEntity.fweight;
            if(weight < minWeight){
                minWeight = weight;
            }
            if(weight > maxWeight)
                maxWeight = weight;
            if(i == 0){
                // The first entry starts the date axis at 0.
                weightEntity.normalizeddate = 0;
            }else{
                WeightEntity mine = arr.get(0);
                WeightEntity maxe = arr.get(arr.size() - 1);
                // Dates are scaled to 0..1 against the first and last entries, so the list is
                // assumed sorted by date ascending. Example: first 100, last 300, this 200 gives
                // 0.5. If the first and last dates are equal every entry gets 0.
                float valuedate = (float)(weightEntity.ddate - mine.ddate);
                float maxdate = (float)(maxe.ddate - mine.ddate);
                weightEntity.normalizeddate = maxdate == 0 ? 0 : valuedate / maxdate;
            }
        }

        return arr;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e("x = ", String.valueOf(event.getRawX()));
        // DOWN is consumed so that the MOVE and UP events that follow reach this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP){

            // With no data there is no chart window to move, so the gesture is declined.
            if(weightArr.size() == 0){
                return false;
            }
            if(v == leftBtn){
                return isUpable(leftBtn, event);
            }else if(v == rightBtn){
                return isUpable(rightBtn, event);
            }
            return true;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(weightArr.size() == 0){
                return false;
            }
            if(v == leftBtn){
                return isMoveable(leftBtn, event);
            }else if(v == rightBtn){
                return isMoveable(rightBtn, event);
            }
            return false;
        }
        return false;
    }

    /**
     * Moves a handle to the finger's raw x and recomputes its end of the window. It returns false
     * and leaves the handle in place when the finger is outside the track or would cross the other
     * handle's image. It also returns false when the handle's current margin is already outside
     * its allowed range.
     */
    private boolean isMoveable(Button v, MotionEvent event){
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if(v == leftBtn) {
            // The track starts at x=70.
            if (event.getRawX() - 70 < 0) {
                return false;
            }

            RelativeLayout.LayoutParams leftdrawparams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            RelativeLayout.LayoutParams rightdrawparams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();

            // The right image's left edge, W - width - rightMargin, coincides with the right
            // handle's center, so the left handle cannot pass it.
            if ((int)event.getRawX() > ImageUtility.getScreenWidth(this) - rightdrawparams.width - rightdrawparams.rightMargin) {
                return false;
            }

            // The handle moves only while its current margin keeps its center between 70 and W-40.
            if (btnParams.leftMargin >= 70 - btnParams.width / 2 && btnParams.leftMargin <= ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 40)) {
                // This margin centers the button under the finger, and the image's right edge
                // follows it.
                btnParams.leftMargin = (int) event.getRawX() - btnParams.width / 2;
                leftBtn.setLayoutParams(btnParams);

                leftdrawparams.leftMargin = (int) event.getRawX() - leftdrawparams.width;
                leftImageView.setLayoutParams(leftdrawparams);

                // Maps x linearly onto the track. With W of 1080, x of 555 gives
                // (555-70)/(1080-110) = 0.5; x of 70 gives 0 and x of W-40 gives 1.
                minX = (event.getRawX() - 70) / (double)(ImageUtility.getScreenWidth(this) - 110);
                chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
                return true;
            }
            return false;
        }else if(v == rightBtn){
            // The track ends 40 px short of W.
            if(event.getRawX() - (ImageUtility.getScreenWidth(this) - 40) > 0){
                return false;
            }

            RelativeLayout.LayoutParams rightdrawparams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            RelativeLayout.LayoutParams leftdrawparams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();

            // The left image's right edge marks the left handle, which the right handle may not
            // cross.
            if((int)event.getRawX() < leftdrawparams.leftMargin + leftdrawparams.width){
                return false;
            }

            // Bounds mirror the left side with the insets swapped.
            if(btnParams.rightMargin >= 40 - btnParams.width / 2 && btnParams.rightMargin <= ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 70)){
                // Margins are measured from the right, so the handle's center and the image's left
                // edge land at the finger's x.
                btnParams.rightMargin = ImageUtility.getScreenWidth(this) - (int)event.getRawX() - btnParams.width/2;
                rightBtn.setLayoutParams(btnParams);

                rightdrawparams.rightMargin = ImageUtility.getScreenWidth(this) - (int)event.getRawX() - rightdrawparams.width;
                rightImageView.setLayoutParams(rightdrawparams);

                // Uses the same mapping as minX, so both ends share one 0..1 scale.
                maxX = (event.getRawX() - 70) / (double)(ImageUtility.getScreenWidth(this) - 110);
                chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Called on release. It returns true when the handle's margin lies inside its range. Otherwise
     * it snaps the handle and its image to the nearest end of the track and returns false.
     */
    private boolean isUpable(Button v, MotionEvent event){
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if(v == leftBtn){
            RelativeLayout.LayoutParams leftdrawparams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            if(btnParams.leftMargin >= 70 - btnParams.width / 2 && btnParams.leftMargin <= ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 40)){
                return true;
            }else if(btnParams.leftMargin < 70 - btnParams.width / 2){
                // Below the range, the center and the image's right edge go back to x=70.
                btnParams.leftMargin = 70 - btnParams.width / 2;
                leftBtn.setLayoutParams(btnParams);

                leftdrawparams.leftMargin = 70 - leftdrawparams.width;
                leftImageView.setLayoutParams(leftdrawparams);
            }else{
                // Above the range, the center and the image's right edge go to W-40.
                btnParams.leftMargin = ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 40);
                leftBtn.setLayoutParams(btnParams);

                leftdrawparams.leftMargin = ImageUtility.getScreenWidth(this) - (leftdrawparams.width + 40);
                leftImageView.setLayoutParams(leftdrawparams);
            }
            return false;
        }else if(v == rightBtn){
            RelativeLayout.LayoutParams rightdrawparams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if(btnParams.rightMargin >= 40 - btnParams.width / 2 && btnParams.rightMargin <= ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 70)){
                return true;
            }else if(btnParams.rightMargin < 40 - btnParams.width / 2){
                // Past the right end, the right handle's center and its image's left edge go back
                // to W-40.
                btnParams.rightMargin = 40 - btnParams.width / 2;
                rightBtn.setLayoutParams(btnParams);

                rightdrawparams.rightMargin = 40 - rightdrawparams.width;
                rightImageView.setLayoutParams(rightdrawparams);
            }else {
                // Past the left end, the center and the image's left edge go to x=70.
                btnParams.rightMargin = ImageUtility.getScreenWidth(this) - (btnParams.width / 2 + 70);
                rightBtn.setLayoutParams(btnParams);

                rightdrawparams.rightMargin = ImageUtility.getScreenWidth(this) - (rightdrawparams.width + 70);
                rightImageView.setLayoutParams(rightdrawparams);
            }
        }
        return false;
    }

    /**
     * Replaces the stored list on every load but pushes it to the fragments only when it is
     * non-empty. An empty reply leaves the old table and chart in view, while the handles stop
     * responding.
     */
    public void onGetWeightTaskCompleted(String body) {
        weightArr = changeStringtoArr(body);
        if(weightArr.size() > 0){
            tableFragment.setAdapter(weightArr);
            chartFragment.setDrawing(weightArr, minWeight, maxWeight, minX, maxX);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }
}
