/*
 * Parses a favorited message's text into the matching BaseCollect subtype, chosen by a numeric
 * collect type, and serves as the Parcelable base of those subtypes. Text-like types become text
 * or image items depending on wrapper markers, and voice types go through AudioCollect.parseAudio.
 * Several types are decoded from JSON into a wrapped entity, and unknown types fall back to plain
 * text. The base class writes nothing to a parcel, so each subclass parcels only its own fields.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.AtMessageContent;
import com.fenvilin.letalk.http.entity.message.NoticeEntity;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;

public class BaseCollect implements Parcelable {

    public BaseCollect() {}

    // 解析收藏消息
    public static BaseCollect create(String content, int collectType) {
        // Stays null if a branch yields nothing, for example when parseAudio returns null, and
        // null is then returned.
        BaseCollect collect = null;

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            switch (collectType) {
                case 1:
                case 17:
                case 114: {
                    // 被图片标记包裹的文本视为图片
                    if (content.startsWith("&$#@~^@[{:") && content.endsWith(":}]&$~@#@")) {
                        ImageCollect imageCollect = new ImageCollect();
                        collect = imageCollect;
                        String relImageData = content.substring("&$#@~^@[{:".length());
                        // Cuts at the first end marker after the start marker. For content made of
                        // the start marker, a URL u without markers and the end marker, the result
                        // is exactly u.
                        imageCollect.imageUrl = relImageData.substring(0, relImageData.indexOf(":}]&$~@#@"));
                    } else {
                        TextCollect textCollect = new TextCollect();
                        collect = textCollect;
                        textCollect.text = content;
                    }
                }
                break;
                case 2:
                case 18: {
                    collect = AudioCollect.parseAudio(content);
                }
                break;
                case 4:
                case 27: {
                    NoticeCollect noticeCollect = new NoticeCollect();
                    collect = noticeCollect;
                    noticeCollect.notice = JsonParser.fromJson(content, NoticeEntity.class);
                }
                break;
                case 5:
                case 28: {
                    AnnexCollect annexCollect = new AnnexCollect();
                    collect = annexCollect;
                    annexCollect.annex = JsonParser.fromJson(content, AnnexEntity.class);
                }
                break;
                case 6:
                case 112: {
                    VideoCollect videoCollect = new VideoCollect();
                    collect = videoCollect;
                    videoCollect.video = JsonParser.fromJson(content, VideoMessageEntity.class);
                }
                break;
                case 24: {
                    AtCollect atCollect = new AtCollect();
                    collect = atCollect;
                    atCollect.atContent = JsonParser.fromJson(content, AtMessageContent.class);
                }
                break;
                case 10001: {
                    collect = JsonParser.fromJson(content, HtmCollect.class);
                }
                break;
                default: {
                    collect = TextCollect.fromText(content);
                }
                break;
            }
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are caught here, and they turn the whole result into null.
            e.printStackTrace();
            return null;
        }

        return collect;
    }

    protected BaseCollect(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the subclasses shown never call it. A plain BaseCollect therefore
     * round-trips through a parcel as an empty object.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<BaseCollect> CREATOR
            = new Parcelable.Creator<BaseCollect>() {
        @Override
        public BaseCollect createFromParcel(Parcel in) {
            return new BaseCollect(in);
        }

        @Override
        public BaseCollect[] newArray(int size) {
            return new BaseCollect[size];
        }
    };

}
