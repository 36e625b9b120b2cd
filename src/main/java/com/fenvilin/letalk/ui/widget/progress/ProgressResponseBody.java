/*
 * Wraps an OkHttp response body so that every read of its content reports cumulative progress to
 * the listener carried by the request tag. contentType and contentLength pass straight through to
 * the wrapped body. source builds one buffered source over a counting forwarding source on first
 * use and returns that same source afterwards. Each callback gets the running byte total, the
 * wrapped body's length, a finished flag and the tag.
 */
package com.fenvilin.letalk.ui.widget.progress;

import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.ui.widget.callback.ProgressListener;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;
    private HttpManager2.RequestTag tag;

    /**
     * 构造函数，赋值
     *
     * @param responseBody     待包装的响应体
     * @param tag   请求标记，包含进度回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, HttpManager2.RequestTag tag) {
        this.responseBody = responseBody;
        // The tag must be non-null because the listener is read from it. A null listener just
        // means reads are not reported.
        this.progressListener = tag.listener;
        this.tag = tag;
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     * @return contentLength
     */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /**
     * 重写进行包装source
     *
     * @return BufferedSource
     */
    @Override
    public BufferedSource source() {
        // Cached so that repeated source() calls share one counter, since a fresh wrapper would
        // restart the total at zero.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 包装
     *
     * @param source Source
     * @return Source
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节长度
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);

                //增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                //回调，如果contentLength不知道长度，会返回-1
                if (progressListener != null) {
                    // The callback runs on whatever thread reads the body, once per read call.
                    progressListener.onProgress(totalBytes, responseBody.contentLength(), bytesRead == -1, tag);
                }

                return bytesRead;
            }

        };
    }
}
