/*
 * The card variant of Share. Both the constructor and getType use CardType, so getType reports a
 * card even if Gson writes a different "type" value into the field.
 */
package com.fenvilin.letalk.http.entity.share;

import com.google.gson.annotations.SerializedName;

/**
 * 名片
 */
public class CardShare extends Share {
    @SerializedName("id")
    public long id;
    @SerializedName("img")
    public String img;
    @SerializedName("name")
    public String name;

    @SerializedName("describe")
    public String describe;

    @SerializedName("extra")
    public String extra;

    public CardShare() {
      type = CardType;
    }



    @Override
    public int getType() {
        return CardType;
    }
}
