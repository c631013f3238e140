/*
 * Wraps an OkHttp response body and passes type and length through unchanged. source() wraps the
 * underlying source once in a ForwardingSource that counts bytes, and each read reports the
 * running total, the declared length and whether the end was reached to the listener.
 */
package com.galbemex.common.ok.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Response body that reports the bytes read so far to a listener.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressResponseListener {
        void onResponseProgress(long loadedBytes, long totalBytes, boolean done);
    }

    private final ResponseBody mResponseBody;
    private final ProgressResponseListener mListener;
    /**
     * Created on first use and reused, so every source() call shares one stream and one byte
     * count.
     */
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        mResponseBody = responseBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                long loaded = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // read returns -1 at end of stream, which adds nothing.
                    loaded += read != -1 ? read : 0;
                    // contentLength() is -1 when the length is unknown. For a 1000-byte body read
                    // as 600, then 400, then -1, the listener gets (600, 1000, false), (1000,
                    // 1000, false) and (1000, 1000, true).
                    mListener.onResponseProgress(loaded, contentLength(), read == -1);
                    return read;
                }
            });
        }
        return mSource;
    }
}
