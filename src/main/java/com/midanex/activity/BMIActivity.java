/*
 * Computes body mass index from a height in centimetres and a weight in kilograms, which the user
 * sets either by dragging two seek bars or by typing into two fields. Each seek bar change turns
 * its progress into a value, writes it into the matching field and recomputes the index and its
 * category label. Typed values are checked when the field loses focus or the user presses Done: an
 * out-of-range value is rejected with a toast and replaced by the value held in oldval. A value in
 * range is pushed back into its seek bar, whose change listener then redraws the field and the
 * result.
 */
package com.midanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.midanex.utility.CustomAlert;

public class BMIActivity extends TimeoutActivity implements OnClickListener,OnFocusChangeListener,OnEditorActionListener{
	
	EditText heightTextView,weightTextView;
	SeekBar heightSeekBar,weightSeekBar;
	TextView bmiTextView,resultTextView;
	Button backBtn;
	/**
	 * Value of whichever field last gained focus, shared by both fields; each validator writes it
	 * back into its own field when a new entry is rejected.
	 */
	float oldval=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bmi_activity);
		heightTextView=(EditText)findViewById(R.id.height_edittext);
        heightTextView.setOnClickListener(this);
        heightTextView.setOnFocusChangeListener(this);
        heightTextView.setOnEditorActionListener(this);
        
        weightTextView=(EditText)findViewById(R.id.weight_edittext);
        weightTextView.setOnClickListener(this);
        weightTextView.setOnFocusChangeListener(this);
        weightTextView.setOnEditorActionListener(this);
		
        heightSeekBar=(SeekBar)findViewById(R.id.height_seekbar);
        weightSeekBar=(SeekBar)findViewById(R.id.weight_seekbar);
        bmiTextView=(TextView)findViewById(R.id.bmi_textview);
        resultTextView=(TextView)findViewById(R.id.result_textview);
        
        backBtn=(Button)findViewById(R.id.bmiback_btn);
        backBtn.setOnClickListener(this);
        
        // Dragging either bar makes both fields unfocusable, so a tap through onClick is needed
        // before typing again.
        heightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				heightTextView.setFocusable(false);
				weightTextView.setFocusable(false);
				// Progress counts tenths above the floor of the range. For example, progress 555
				// gives 555/10+120 = 175.5 cm, and weight progress 400 gives 40+30 = 70 kg.
				float height=progress/(float)10+120;
				heightTextView.setText(String.format("%.1f", height));
				float weight=weightSeekBar.getProgress()/(float)10+30;
				// The BMI is computed from the tenths shown, so 175.5 cm is passed as 175.5.
				float bmi=getBMI(weight,height);
				doResultbyBMI(bmi);
			}
		});
        
        weightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				heightTextView.setFocusable(false);
				weightTextView.setFocusable(false);
				float weight=progress/(float)10+30;
				weightTextView.setText(String.format("%.1f", weight));
				// Both values keep their tenths. For example, 70 kg and 175.5 cm give about 22.7.
				float bmi=getBMI(weight,(heightSeekBar.getProgress()/(float)10+120));
				doResultbyBMI(bmi);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Result code 1010 is passed on to this activity's own caller before it finishes, so that
	    // caller receives the same code.
	    if(resultCode == 1010)
	    {
	        setResult(1010);
	        finish();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each band's lower bound is inclusive, since every test is a strict less-than. An index of
	 * exactly 18.5 reads Normal, 25 reads Overweight, and 22.7 reads Normal.
	 */
	private void doResultbyBMI(float bmi) {
		if(bmi<15){
			resultTextView.setText("Very severely underweight");
		}else if(bmi<16){
			resultTextView.setText("Severely underweight");
		}else if(bmi<18.5){
			resultTextView.setText("Underweight");
		}else if(bmi<25){
			resultTextView.setText("Normal");
		}else if(bmi<30){
			resultTextView.setText("Overweight");
		}else if(bmi<35){
			resultTextView.setText("Moderately obese");
		}else if(bmi<40){
			resultTextView.setText("Severely obese");
		}else{
			resultTextView.setText("Very severely obese");
		}
		bmiTextView.setText(String.format("%.1f", bmi));

	}

	// weight in kg, height in cm
	private float getBMI(float weight,float height) {
		// Height is converted to metres and divided out twice. For example, 70 kg and 175 cm give
		// h = 1.75, then 70/1.75 = 40, then 40/1.75 ≈ 22.9.
		float h=height/100;
		return weight/h/h;
		}

	@Override
	public void onClick(View v) {
		if(v==backBtn){
			finish();
		}
		// Focus is switched back on here because the seek bar listeners turn it off; without this
		// a field could not be edited after a drag.
		if(v==heightTextView){
			heightTextView.setFocusableInTouchMode(true);
			heightTextView.setFocusable(true);
			showKeyboard(heightTextView);
		}
		if(v==weightTextView){
			weightTextView.setFocusableInTouchMode(true);
			weightTextView.setFocusable(true);
			showKeyboard(weightTextView);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText curView=(EditText)v;
		// On gaining focus this keeps the value shown before editing, which the validators restore
		// if the new entry is rejected.
		if(hasFocus==true){
			oldval=fieldValue(curView);
			return;
		}
		// An invalid value returns before the keyboard is hidden, so it stays up for a new entry.
		if(v==weightTextView){
			if(isWeightInvalid(fieldValue(weightTextView)))
				return;
		}else{
			if(isHeightInvalid(fieldValue(heightTextView)))
				return;
		}
		hideKeyboard((EditText)v);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v==weightTextView || v==heightTextView){
			// Returning false on a rejected value leaves the Done action unconsumed, and true is
			// returned only once the value is accepted and the keyboard hidden. Any other action
			// or view also gives false.
			if(actionId==EditorInfo.IME_ACTION_DONE){
				if(v==weightTextView){ 
					if(isWeightInvalid(fieldValue(weightTextView)))
						return false;
				}else{
					if(isHeightInvalid(fieldValue(heightTextView)))
						return false;
				}
				hideKeyboard((EditText)v);
				return true;
			}
		}
		return false;
	}
	
	
	// A field's value; text that is not a number, such as an empty field, gives 0, which the
	// validators refuse as out of range.
	private float fieldValue(EditText editText){
		try{
			return Float.valueOf(editText.getText().toString());
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	public void hideKeyboard(EditText editText){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	public void showKeyboard(EditText editText){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	// returns true when the value is out of range
	public boolean isHeightInvalid(float inputval) {
		// The accepted range is 120 to 220 inclusive, which maps to progress 0 to 1000. On
		// rejection the field stays focusable so the user can try again.
		if(inputval<120 || inputval>220){
		CustomAlert.showToast(this, "Please type from 120Cm to 220Cm");
		heightTextView.setText(String.valueOf(oldval));
		heightTextView.setFocusable(true);
		return true;
		}
		// This inverts the display mapping. 175.5 becomes progress 555, rounded to the nearest
		// tenth. Setting progress fires onProgressChanged, which rewrites the text and result.
		heightSeekBar.setProgress(Math.round((inputval-120)*10));
		heightTextView.setFocusable(false);
		return false;
	}
	
	// returns true when the value is out of range
	public boolean isWeightInvalid(float inputval) {
		if(inputval<30 || inputval>160){
			CustomAlert.showToast(this, "Please type from 30Kg to 160Kg");
			weightTextView.setText(String.valueOf(oldval));
			weightTextView.setFocusable(true);
			return true;
		}
		// The weight is mapped the same way as the height. For example, 70 kg gives
		// Math.round(40*10) = 400, and 30 to 160 kg covers progress 0 to 1300.
		weightSeekBar.setProgress(Math.round((inputval-30)*10));
		weightTextView.setFocusable(false);
		return false;
	}
	
}
