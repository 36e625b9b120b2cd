package com.fenvilin.letalk.http.rsp.affiche;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheBody;
import com.fenvilin.letalk.http.response.BaseResponse;

/**
 * 公告内容的响应
 *
 */
public class AfficheBodyResponse extends BaseResponse {

    private AfficheBody afficheBody;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // Unlike the sibling responses, an element failing isJsonObject() is dropped without a warning, and
        // afficheBody stays null.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            afficheBody = JsonParser.parseObject(jsonElement, AfficheBody.class);
        }
    }

    public AfficheBody getAfficheBody() {
        return afficheBody;
    }
}
