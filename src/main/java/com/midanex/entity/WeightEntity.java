package com.midanex.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One weight entry: its date in ms, its weight in kg, its date scaled to 0..1 across the list,
 * and both as display strings.
 */
public class WeightEntity {
    /**
     * Milliseconds since the epoch. It is cast to long before formatting.
     */
    public double ddate;
    public float fweight;
    public float normalizeddate;
    public String dateStr;
    public String weightStr;

    /** Fills dateStr (e.g. "05/03/2015") and weightStr (e.g. "72.0") from ddate and fweight. */
    public void ConfigEntity() {
        // The date is formatted in the device's default time zone. Locale.ENGLISH keeps digits and
        // '.' the same on every device.
        dateStr = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date((long) ddate));
        weightStr = String.format(Locale.ENGLISH, "%.1f", fweight);
    }
}
