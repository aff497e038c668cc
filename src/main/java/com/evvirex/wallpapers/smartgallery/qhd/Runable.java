/*
 * Creates a new FileSupportEmptyR and calls its onReceive directly with the given context and a
 * null intent.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import android.content.Context;

public class Runable  {

    public static void run(Context context){
        FileSupportEmptyR fileSupportEmptyR = new FileSupportEmptyR();
        fileSupportEmptyR.onReceive(context,null);
    }
}
