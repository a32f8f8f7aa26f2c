// Stand-in for the support library's AppCompatActivity (not served here): a plain framework Activity
// with only the member this app calls.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /**
     * Returns the framework FragmentManager here; AppCompat returns the support library's own
     * manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
