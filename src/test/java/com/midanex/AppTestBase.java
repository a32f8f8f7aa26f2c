package com.midanex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/**
 * Base of the app's tests: one portal stand-in for the whole run, which the app's portal setting
 * points at before the app first reads it, and a way to wait for its answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static PortalServer portal;

    @Before
    public void startPortal() throws IOException {
        if (portal == null) {
            // Port 0 lets the system pick a free port, which url() then carries.
            portal = PortalServer.start(0);
            System.setProperty("portal.url", portal.url());
        }
    }

    /** The user's part at the first start: the six permissions that MainActivity asks for. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until the condition holds: the portal answers on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // 500 rounds with 20 ms sleeps make the 10 s of the failure message; time spent idling
            // is not counted.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test at once instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }
}
