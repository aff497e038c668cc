/*
 * Contract through which background tasks report a result code and raw response to their host.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

public interface ImagesCallback {

    int RESULT_OK = 0;
    int RESULT_ERROR = 1;

    public void onResponseReceived(int resultCode, String result);

    public boolean isRunning();

    void setTotalCount(int count);
}
