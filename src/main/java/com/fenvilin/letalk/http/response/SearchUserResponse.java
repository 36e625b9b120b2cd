/*
 * Maps the whole response body to a list of SearchUser through JsonParser.parseList. Only a Java
 * null body is logged and skipped, leaving searchUsers null. Any other element, including a JSON
 * null or an object, is passed to parseList as is.
 */
package com.fenvilin.letalk.http.response;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.SearchUser;

import java.util.List;

public class SearchUserResponse extends BaseResponse {

    private List<SearchUser> searchUsers;

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement == null){
            Debugger.e("SearchUserResponse", "parseJson, jsonElement is illegal!");
            return;
        }

        searchUsers = JsonParser.parseList(jsonElement, SearchUser.class);
    }

    public List<SearchUser> getSearchUsers() {
        return searchUsers;
    }
}
