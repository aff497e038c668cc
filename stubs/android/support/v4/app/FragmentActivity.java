// Stand-in for the support library's FragmentActivity, written for this build.
package android.support.v4.app;

import android.app.Activity;

@SuppressWarnings("deprecation")
public class FragmentActivity extends Activity {
    private FragmentManager fragments;

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) fragments = new FragmentManager(getFragmentManager());
        return fragments;
    }
}
