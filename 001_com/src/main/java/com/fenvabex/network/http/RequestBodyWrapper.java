/*
 * Wraps an OkHttp RequestBody so that every chunk written to the network is counted and reported
 * to a Listener as upload progress. writeTo routes the delegate's output through a buffered
 * CountingSink, whose write adds each chunk size to a running total and passes that total with
 * contentLength() to the listener.
 */
package com.fenvabex.network.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * @describe 对请求体进行写入时候的监听包装，实现执行回调的监听，调用者可以直接进行回调
 */
public final class RequestBodyWrapper extends RequestBody {
    private RequestBody delegate;
    private Listener listener;
    private CountingSink countingSink;

    public RequestBodyWrapper(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 means an unknown length to OkHttp, and it is what the listener receives as
        // contentLength when the delegate fails.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink per writeTo restarts the count at zero, so a body written twice reports
        // progress from the start again.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would never pass through
        // CountingSink, so the final progress call would be missed.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // For a 10000-byte body passing in chunks of 8192 and 1808 bytes, the listener gets
            // (8192, 10000), then (10000, 10000).
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
