/*
 * Drives BMIActivity as a user would: moving the height and weight bars, or typing into their
 * fields and committing with focus loss or the keyboard's Done action, then reading back the
 * fields, the BMI and its category. The expected numbers fit height = 120 + progress/10 cm, weight
 * = 30 + progress/10 kg and BMI = kg / m² to one decimal.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midanex.activity.BMIActivity;
import com.midanex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BMIActivityTest extends AppTestBase {

    /**
     * Joins the texts of the given views, each followed by '/', so one assertion can check several
     * views at once.
     */
    static String texts(BMIActivity b, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(((TextView) b.findViewById(id)).getText()).append('/');
        return sb.toString();
    }

    static int progress(BMIActivity b, int id) {
        return ((SeekBar) b.findViewById(id)).getProgress();
    }

    /** The user's typing: focus gained (the old value is kept), then the new text. */
    static EditText type(BMIActivity b, int id, String text) {
        EditText e = (EditText) b.findViewById(id);
        b.onFocusChange(e, true);
        e.setText(text);
        return e;
    }

    @Test
    public void barsGiveBmiAndCategory() {
        BMIActivity b = Robolectric.buildActivity(BMIActivity.class).setup().get();
        ((SeekBar) b.findViewById(R.id.height_seekbar)).setProgress(555);
        // 555 gives 120 + 55.5 = 175.5 cm; with the starting 70 kg, 70 / 1.755² ≈ 22.7, which
        // falls under Normal.
        assertEquals("175.5/22.7/Normal/", texts(b, R.id.height_edittext, R.id.bmi_textview, R.id.result_textview));
        ((SeekBar) b.findViewById(R.id.weight_seekbar)).setProgress(700);
        // 700 gives 30 + 70 = 100 kg, and 100 / 1.755² ≈ 32.5 with the height set above.
        assertEquals("100.0/32.5/Moderately obese/", texts(b, R.id.weight_edittext, R.id.bmi_textview, R.id.result_textview));
    }

    @Test
    public void typedValuesMoveBarsOrAreRefused() {
        BMIActivity b = Robolectric.buildActivity(BMIActivity.class).setup().get();
        // Losing focus commits the typed height: (170.9 − 120) × 10 = 509.
        b.onFocusChange(type(b, R.id.height_edittext, "170.9"), false);
        assertEquals(509, progress(b, R.id.height_seekbar));
        // Done commits the weight: (73 − 30) × 10 = 430, and 73 / 1.709² ≈ 24.99 shows as 25.0.
        type(b, R.id.weight_edittext, "73.0").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(430, progress(b, R.id.weight_seekbar));
        assertEquals("170.9/73.0/25.0/Normal/", texts(b, R.id.height_edittext, R.id.weight_edittext, R.id.bmi_textview, R.id.result_textview));

        type(b, R.id.weight_edittext, "200").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please type from 30Kg to 160Kg", ShadowToast.getTextOfLatestToast());
        b.onFocusChange(type(b, R.id.height_edittext, "100"), false);
        assertEquals("Please type from 120Cm to 220Cm", ShadowToast.getTextOfLatestToast());
        // Both refused entries fall back to the last accepted values, and the BMI stays as it was.
        assertEquals("170.9/73.0/25.0/", texts(b, R.id.height_edittext, R.id.weight_edittext, R.id.bmi_textview));
        assertEquals(509 + "/" + 430, progress(b, R.id.height_seekbar) + "/" + progress(b, R.id.weight_seekbar));
    }

    @Test
    public void clearedFieldsAreRefusedAndRestored() {
        BMIActivity b = Robolectric.buildActivity(BMIActivity.class).setup().get();
        // An empty field is refused with the same toast as an out-of-range one.
        b.onFocusChange(type(b, R.id.height_edittext, ""), false);
        assertEquals("Please type from 120Cm to 220Cm", ShadowToast.getTextOfLatestToast());
        type(b, R.id.weight_edittext, "").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please type from 30Kg to 160Kg", ShadowToast.getTextOfLatestToast());
        // The starting values come back: 170.0 cm and 70.0 kg.
        assertEquals("170.0/70.0/", texts(b, R.id.height_edittext, R.id.weight_edittext));
    }
}
