/*
 * Downloads the category list for the device language, using params[0] as the base URL, and hands
 * the raw response and a result code to an ImagesCallback. For example, a Russian locale requests
 * "<base>/rus". If that request throws, it retries "<base>/eng", and it reports RESULT_ERROR with
 * an empty response only when both attempts fail.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.os.AsyncTask;

import com.evvirex.wallpapers.smartgallery.qhd.Utils;

import java.util.Locale;

public class GetCategoriesTask extends AsyncTask<String, Void, String> {

    private int code;
    private ImagesCallback activity;
    private boolean isRunning;

    public GetCategoriesTask(ImagesCallback activity) {

        this.activity = activity;
    }

    public boolean isRunning() {

        return isRunning;
    }

    protected String doInBackground(String... params) {

        isRunning = true;
        String response = "";
        try {

            response = Utils.HttpGet(params[0] + "/" + Locale.getDefault().getISO3Language());
        } catch (Exception e) {

            // fall back to the English category names
            try {

                response = Utils.HttpGet(params[0] + "/eng");
            } catch (Exception e1) {

                Utils.SendException(e1);
                code = ImagesCallback.RESULT_ERROR;
                return response;
            }
        }
        code = ImagesCallback.RESULT_OK;
        return response;
    }

    public void onPostExecute(String response) {

        // The response is delivered only while the callback reports it is running. Otherwise it is
        // dropped, and isRunning is cleared in either case.
        if (activity.isRunning()) {
            activity.onResponseReceived(code, response);
        }
        isRunning = false;
    }
}
