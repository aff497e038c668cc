/*
 * Fetches an image listing on a background thread and passes the raw response and a result code to
 * an ImagesCallback. The number of params picks the URL: three or more build a category URL from
 * ("5", "new", "2")-style values, two build a search URL from a query and a page, and one is used
 * as the URL itself.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.os.AsyncTask;

import com.evvirex.wallpapers.smartgallery.qhd.Utils;

import java.io.FileNotFoundException;

public class GetImagesTask extends AsyncTask<String, Void, String> {

    private int code;
    private ImagesCallback activity;
    private boolean isRunning;

    public GetImagesTask(ImagesCallback activity) {

        this.activity = activity;
    }

    public boolean isRunning() {

        return isRunning;
    }

    protected String doInBackground(String... params) {

        isRunning = true;
        String response = "";
        try {

            String url;
            // Numeric params go through Integer.parseInt. A malformed number lands in the general
            // catch and yields RESULT_ERROR.
            if (params.length > 2) {

                url = Utils.GetImagesUrl(Integer.parseInt(params[0]), params[1],
                                         Integer.parseInt(params[2]));
            } else if(params.length > 1) {

                url = Utils.GetSearchsUrl(params[0], Integer.parseInt(params[1]));
            } else {

                url = params[0];
            }
            response = Utils.HttpGet(url);
            code = ImagesCallback.RESULT_OK;
        } catch (FileNotFoundException e) {

            Utils.SendException(e);
            code = ImagesCallback.RESULT_OK;
        } catch (Exception ex) {

            Utils.SendException(ex);
            code = ImagesCallback.RESULT_ERROR;
        }
        return response;
    }

    public void onPostExecute(String response) {

        if (activity.isRunning()) {
            activity.onResponseReceived(code, response);
        }
        isRunning = false;
    }
}
