// Stand-in for an obfuscated BroadcastReceiver of the bundled ad/push SDK (Runable calls it
// with a null intent): does nothing.
package com.evvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class as extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
