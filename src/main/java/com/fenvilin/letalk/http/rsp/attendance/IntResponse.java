/*
 * Reads the body as one integer; a null element leaves value at 0.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.response.BaseResponse;

public class IntResponse extends BaseResponse {
    private int value;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if(null != jsonElement){
            // getAsInt throws for a body that is not a number, and nothing here catches it.
            value = jsonElement.getAsInt();
        }
    }

    public int getValue(){
        return value;
    }
}
