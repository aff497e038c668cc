// Stand-in for an obfuscated Service of the bundled ad/push SDK: does nothing, cannot be bound.
package com.evvirex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class at extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
