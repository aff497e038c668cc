/*
 * Receives download progress as bytes read, total length and completion.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

public interface ProgressListener {

    void update(long bytesRead, long contentLength, boolean done);
}
