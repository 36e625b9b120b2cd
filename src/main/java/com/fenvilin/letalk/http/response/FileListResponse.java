/*
 * Holds a public list of File objects, starting empty. parseJson ignores the body and never
 * changes it.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListResponse extends BaseResponse {

    public List<File> files = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {

    }

}
