package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.os.AsyncTask;

import com.evvirex.wallpapers.smartgallery.qhd.Utils;

public class LikeImageTask extends AsyncTask<String, Void, Void> {

    protected Void doInBackground(String... params) {

        try {

            Utils.HttpGet(params[0]);
        } catch (Exception e) {

            Utils.SendException(e);
        }
        return null;
    }
}
