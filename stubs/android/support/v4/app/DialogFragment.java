// Stand-in for the support library's DialogFragment, written for this build: its framework
// host fragment shows the dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class DialogFragment extends Fragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        // The tag is stored with a prefix, so framework lookups by the bare tag miss it.
        host.show(manager.fm, FragmentManager.TAG_PREFIX + tag);
    }

    public void dismiss() {
        host.dismiss();
    }
}
