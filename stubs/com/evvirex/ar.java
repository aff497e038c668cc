// Stand-in for an obfuscated BroadcastReceiver of the bundled ad/push SDK: ignores broadcasts.
package com.evvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ar extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
