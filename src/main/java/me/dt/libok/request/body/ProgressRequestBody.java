package me.dt.libok.request.body;

import java.io.IOException;

import me.dt.libok.handler.OKGlobalHandler;
import me.dt.libok.response.callback.IResponseCallBackHandler;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends another body unchanged and reports, on the main thread, how many bytes have gone out.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final IResponseCallBackHandler callBack;

    public ProgressRequestBody(RequestBody delegate, IResponseCallBackHandler callBack) {
        this.delegate = delegate;
        this.callBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                final long current = written;
                OKGlobalHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProgress(current, total);
                    }
                });
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }
}
