/*
 * Checks that MainActivity, once permissions are granted, loads the portal home page with
 * is_mobile and is_app set to 1.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.midanex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void loadsHomeOnceGranted() {
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://clinic.example/?is_mobile=1&is_app=1", shadowOf(activity.myWebView).getLastLoadedUrl());
    }
}
