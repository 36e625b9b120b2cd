/*
 * Maps the whole response body to a RegisterInvitationInfo through JsonParser.parseObject. Only a
 * Java null body is skipped. A JSON null, array or primitive is still handed to parseObject.
 */
package com.fenvilin.letalk.http.response;

import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.RegisterInvitationInfo;

public class RegisterInvitationResponse extends BaseResponse{

    public RegisterInvitationInfo registerInvitationInfo;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null){
            registerInvitationInfo = JsonParser.parseObject(jsonElement, RegisterInvitationInfo.class);
        }

    }


}
