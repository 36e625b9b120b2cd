/*
 * Read-only outcome of a file upload: the path, the url and an UploadStatus, all fixed by the
 * constructor.
 */
package com.fenvilin.letalk.imservice.event;

public class UploadResult {

    public enum UploadStatus {
        UPLOAD_FILE_SUCCESS,
        UPLOAD_FAIL
    }

    private String path;

    private String url;

    private UploadStatus result;


    public String getUrl() {
        return url;
    }

    public UploadStatus getResult() {
        return result;
    }

    public String getPath() {
        return path;
    }

    /**
     * Both strings come first as path then url, and since they share a type, swapping them still
     * compiles.
     */
    public UploadResult(String path, String url, UploadStatus result) {
        this.path = path;
        this.url = url;
        this.result = result;
    }
}
