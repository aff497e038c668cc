// Stand-in for the support library's FragmentTransaction, written for this build: wraps the framework one.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    /**
     * The tag is stored with a prefix in the framework manager, not as given.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        t.add(fragment.host, FragmentManager.TAG_PREFIX + tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        t.replace(containerViewId, fragment.host);
        return this;
    }

    public int commit() {
        return t.commit();
    }

    public int commitAllowingStateLoss() {
        return t.commitAllowingStateLoss();
    }
}
