/*
 * Fetches share details for one course from the resource service's getShareInfo method and keeps
 * price, url and num from the reply. Call setCourseId first, or courseId 0 is sent. Each getter
 * returns its default (0.0f, an empty string or 0) until a reply containing that key has been
 * parsed.
 */
package com.fenvilin.player.strongclasslib.incentive;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.resource.ResourceRequest;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.HashMap;

public class ShareInfoRequest extends ResourceRequest {

    private long courseId = 0;
    private int num = 0;
    private String url = "";
    private float price = 0.0f;

    @Override
    protected HashMap<String, Object> getParams() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("courseId", courseId);
        return body;
    }

    @Override
    protected String getMethod() {
        return "getShareInfo";
    }

    @Override
    protected void parseData(String result) {
        JsonObject json = JsonUtils.parseJsonObject(result);
        // Each key is read on its own, so one bad value does not stop the others: a string price
        // of "9.9" parses to 9.9f, while "abc" throws and gives 0.0f.
        if (json.has("price")) {
            try {
                price = json.get("price").getAsFloat();
            } catch (Exception e) {
                price = 0.0f;
            }
        }
        if (json.has("url")) {
            try {
                url = json.get("url").getAsString();
            } catch (Exception e) {
                url = "";
            }
        }
        if (json.has("num")) {
            try {
                num = json.get("num").getAsInt();
            } catch (Exception e) {
                num = 0;
            }
        }
    }

    public ShareInfoRequest setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

    public float getPrice() {
        return this.price;
    }

    public int getNum() {
        return this.num;
    }

    public String getShareUrl() {
        return this.url;
    }
}
