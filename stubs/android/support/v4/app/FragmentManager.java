// Stand-in for the support library's FragmentManager, written for this build: wraps the framework one.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {
    // support fragments keep their own tags, apart from the framework fragments in the same manager
    static final String TAG_PREFIX = "support:";

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // Tags gain a prefix here. The support class stores them as given.
        return Fragment.of(fm.findFragmentByTag(TAG_PREFIX + tag));
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(fm.findFragmentById(id));
    }
}
