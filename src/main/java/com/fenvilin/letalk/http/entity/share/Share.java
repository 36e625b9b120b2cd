/*
 * Base type for shared items, plus a factory that picks the subclass from the JSON "type" code.
 * getShare first parses the text as a tree just to read that code. It then passes the full text to
 * the project's JsonParser along with the matching class. Each subclass reports its kind through
 * getType.
 */
package com.fenvilin.letalk.http.entity.share;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.JsonParser;

import java.io.Serializable;

public abstract class Share implements Serializable {

    /**
     * Four of these codes map to subclasses in getShare, and they must stay distinct because the
     * switch uses them as case labels. UnKonwn matches no case, so data carrying it yields null.
     */
    public static final int CourseType = 0xA001;
    public static final int GoodsType = 0xA002;
    public static final int OtherType = 0xA003;
    public static final int CardType = 0xA004;
    public static final int UnKonwn = 0xAFFF;

    @SerializedName("type")
    public int type;

    public abstract int getType();

    /**
     * 根据 json 中的 type 字段解析为对应的分享类型，无法识别时返回 null
     */
    public static Share getShare(String data) {
        Share share = null;
        // Null or empty text skips parsing entirely and returns null.
        if (!TextUtils.isEmpty(data)) {
            try {
                // Malformed text throws JsonSyntaxException here, which the catch below handles,
                // leaving share null.
                JsonElement jsonElement = new com.google.gson.JsonParser().parse(data);
                if (jsonElement.isJsonObject()) {
                    JsonObject objectElement = jsonElement.getAsJsonObject();
                    if (objectElement.has("type")) {
                        JsonElement jsonElement1 = objectElement.get("type");
                        if (jsonElement1.isJsonPrimitive()) {
                            // Example: a JSON number equal to GoodsType (0xA002, which is 40962)
                            // selects GoodsShare. Any value without a matching case falls through
                            // the switch, and share stays null.
                            int type = jsonElement1.getAsInt();
                            switch (type) {
                                case CourseType:
                                    share = JsonParser.fromJson(data, CourseShare.class);
                                    break;
                                case GoodsType:
                                    share = JsonParser.fromJson(data, GoodsShare.class);
                                    break;
                                case OtherType:
                                    share = JsonParser.fromJson(data, OtherShare.class);
                                    break;
                                case CardType:
                                    share= JsonParser.fromJson(data, CardShare.class);
                                    break;
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException exception) {
                exception.printStackTrace();
            }
        }
        return share;
    }
}
