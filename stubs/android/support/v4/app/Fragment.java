// Stand-in for the support library's Fragment, written for this build: it owns a framework
// fragment (Host) that the framework FragmentManager runs and that forwards its life to it.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class Fragment {
    private static Host adopt;
    final Host host;
    private FragmentManager child;

    /**
     * Each Fragment here wraps a framework Host. When the framework re-creates a Host, the static
     * adopt field hands that Host to the subclass's public no-arg constructor. Otherwise a new
     * Fragment makes its own Host and stores its class name in the arguments.
     */
    public Fragment() {
        if (adopt != null) {
            host = adopt;
            adopt = null;
            host.f = this;
        } else {
            host = new Host();
            host.f = this;
            Bundle b = new Bundle();
            b.putString("class", getClass().getName());
            host.setArguments(b);
        }
    }

    static Fragment of(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).f : null;
    }

    public Bundle getArguments() {
        return host.getArguments().getBundle("args");
    }

    public void setArguments(Bundle args) {
        host.getArguments().putBundle("args", args);
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public View getView() {
        return host.getView();
    }

    public Fragment getParentFragment() {
        return of(host.getParentFragment());
    }

    public FragmentManager getChildFragmentManager() {
        if (child == null) child = new FragmentManager(host.getChildFragmentManager());
        return child;
    }

    public void onAttach(Context context) {
        Activity a = host.getActivity();
        if (a != null) onAttach(a);
    }

    public void onAttach(Activity activity) {
    }

    /**
     * These callbacks are empty and record nothing, so an override that skips super throws no
     * SuperNotCalledException, unlike the support Fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    /** The framework fragment behind a Fragment; public and static so the framework can re-create it. */
    public static class Host extends android.app.DialogFragment {
        Fragment f;

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            if (f == null && args != null) { // re-created by the framework: re-create the Fragment too
                adopt = this;
                try {
                    Class.forName(args.getString("class"), true, getClass().getClassLoader())
                            .getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to re-create fragment", e);
                } finally {
                    adopt = null;
                }
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            f.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setShowsDialog(f instanceof DialogFragment);
            f.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) f).onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return f.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            f.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            f.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            f.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            f.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            f.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            f.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            f.onDetach();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            f.onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            f.onLowMemory();
        }
    }
}
