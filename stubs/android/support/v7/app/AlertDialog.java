// Stand-in for the support library's AlertDialog, written for this build: its Builder is the
// framework one.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Its create gives the framework AlertDialog, not this class.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
