package com.evvirex.wallpapers.smartgallery.qhd.background;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {

        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {

        return responseBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {

        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {

        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {

                private long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {

                    long bytesRead = super.read(sink, byteCount);
                    // read() returns -1 once the source is exhausted
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
