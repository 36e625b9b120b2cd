// Stand-in for the Tiny image compressor's file callback (not served).
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
